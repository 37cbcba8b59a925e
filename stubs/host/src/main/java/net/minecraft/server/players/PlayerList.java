// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList, written from the runtime_memory mod's calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /**
     * Minecraft's PlayerList has no such method; players join it through placeNewPlayer.
     */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
