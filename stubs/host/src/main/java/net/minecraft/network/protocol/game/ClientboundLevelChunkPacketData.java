// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData: a chunk's sections
// as the server sends them to the client (block states and biomes of each section through FriendlyByteBuf).
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class ClientboundLevelChunkPacketData {
    private final int x;
    private final int z;
    private final FriendlyByteBuf buffer;

    public ClientboundLevelChunkPacketData(LevelChunk chunk) {
        x = chunk.m_7697_().f_45578_;
        z = chunk.m_7697_().f_45579_;
        buffer = new FriendlyByteBuf(Unpooled.buffer());
        for (LevelChunkSection section : chunk.m_7103_()) {
            section.write(buffer);
        }
    }

    /** Reads the sections into the client's empty chunk at this position. */
    public LevelChunk read(LevelChunk target) {
        for (LevelChunkSection section : target.m_7103_()) {
            section.read(buffer);
        }
        // The buffer is released after this read, so the data can fill only one chunk in this
        // stub, whereas Minecraft keeps the section bytes as an array it wraps anew for each read.
        buffer.release();
        return target;
    }

    public ChunkPos pos() {
        return new ChunkPos(x, z);
    }
}
