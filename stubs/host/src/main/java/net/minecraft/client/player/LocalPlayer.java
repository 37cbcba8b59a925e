// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer, written from the runtime_memory mod's calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientLevel level;
    public GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(UUID uuid, ClientLevel level) {
        super(uuid);
        this.level = level;
    }

    /** The server's abilities packet: the client copies the flags it was sent. */
    public void handleAbilities(Abilities sent) {
        copyAbilities(sent);
    }
}
