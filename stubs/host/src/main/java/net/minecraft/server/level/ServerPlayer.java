// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer, written from the runtime_memory mod's calls.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** The connection to the client: each packet is handled on the client thread against its player. */
    private final Consumer<Consumer<LocalPlayer>> connection;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(UUID uuid, Consumer<Consumer<LocalPlayer>> connection) {
        super(uuid);
        this.connection = connection;
    }

    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        m_6885_();
        return true;
    }

    /** onUpdateAbilities: the stand-in client player reads no abilities, so nothing is sent. */
    public void m_6885_() {
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        super.m_6021_(x, y, z);
        // The client player is moved and stopped directly here, whereas Minecraft sends a position
        // packet that the client must confirm.
        connection.accept(player -> {
            player.m_6034_(x, y, z);
            player.m_20334_(0.0, 0.0, 0.0);
        });
    }
}
