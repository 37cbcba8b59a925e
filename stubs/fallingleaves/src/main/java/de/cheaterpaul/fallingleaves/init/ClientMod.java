// Stand-in for Falling Leaves' de.cheaterpaul.fallingleaves.init.ClientMod, written from the runtime_memory mod's
// FallingLeavesClientMixin (HEAD and TAIL of the static registerReloadListeners(RegisterClientReloadListenersEvent)).
package de.cheaterpaul.fallingleaves.init;

import de.cheaterpaul.fallingleaves.data.LeafLoader;
import de.cheaterpaul.fallingleaves.data.LeafSettingsLoader;

import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;

public class ClientMod {
    public static void setup() {
        MinecraftForge.EVENT_BUS.addListener(ClientMod::registerReloadListeners);
    }

    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new LeafLoader());
        event.registerReloadListener(new LeafSettingsLoader());
    }
}
