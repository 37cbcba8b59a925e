// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer, written from the runtime_memory mod's calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /**
     * Built from a UUID alone, not from a level and a client connection.
     */
    public LocalPlayer(UUID uuid) {
        super(uuid);
    }
}
