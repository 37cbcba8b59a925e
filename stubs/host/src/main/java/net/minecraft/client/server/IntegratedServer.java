// Stand-in for Minecraft 1.20.1's net.minecraft.client.server.IntegratedServer, written from the runtime_memory mod's calls.
package net.minecraft.client.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(RegistryAccess registryAccess, long seed) {
        super(registryAccess, seed);
    }

    /** The singleplayer server stops ticking while the client shows a pause screen. */
    public void setPaused(boolean paused) {
        // Minecraft has no such setter; its server sets this itself each tick from the client's
        // pause state.
        this.paused = paused;
    }
}
