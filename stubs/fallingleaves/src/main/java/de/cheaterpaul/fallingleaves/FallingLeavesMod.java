// Stand-in for Falling Leaves' Forge entry point. Its client setup subscribes ClientMod.registerReloadListeners, and so
// does the constructor, so one RegisterClientReloadListenersEvent reaches the method twice.
package de.cheaterpaul.fallingleaves;

import de.cheaterpaul.fallingleaves.init.ClientMod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("fallingleaves")
public class FallingLeavesMod {
    public FallingLeavesMod() {
        MinecraftForge.EVENT_BUS.addListener(ClientMod::registerReloadListeners);
        ClientMod.setup();
    }
}
