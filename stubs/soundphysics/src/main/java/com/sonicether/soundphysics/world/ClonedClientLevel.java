// Stand-in for Sound Physics Remastered's com.sonicether.soundphysics.world.ClonedClientLevel, written from the
// runtime_memory mod's SoundClonedLevelMixin and SoundSnapshotAudit: a BlockGetter over copies of the chunks around a
// point, keyed by ChunkPos; getChunk, m_8055_, m_6425_ and m_7702_ make one new ChunkPos(x, z) each.
package com.sonicether.soundphysics.world;

import io.netty.buffer.Unpooled;

import java.util.HashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class ClonedClientLevel implements BlockGetter {
    private final HashMap<ChunkPos, ChunkAccess> clonedLevelChunks;
    private final int minBuildHeight;
    private final int height;

    /** Copies the loaded chunks within `range` chunks of the centre chunk. */
    public ClonedClientLevel(ClientLevel level, int centreX, int centreZ, int range) {
        clonedLevelChunks = new HashMap<>();
        minBuildHeight = level.m_141937_();
        height = level.m_141928_();
        for (int x = centreX - range; x <= centreX + range; x++) {
            for (int z = centreZ - range; z <= centreZ + range; z++) {
                if (level.m_7232_(x, z)) {
                    clonedLevelChunks.put(new ChunkPos(x, z), copy(level, level.m_6325_(x, z)));
                }
            }
        }
    }

    /** A copy of the chunk's sections through their network form, so later block changes do not reach the snapshot. */
    private static ChunkAccess copy(ClientLevel level, LevelChunk chunk) {
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        LevelChunkSection[] source = chunk.m_7103_();
        LevelChunkSection[] sections = new LevelChunkSection[source.length];
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            for (int i = 0; i < source.length; i++) {
                source[i].write(buffer);
                sections[i] = new LevelChunkSection(biomes);
                sections[i].read(buffer);
            }
        } finally {
            buffer.release();
        }
        return new LevelChunk(level, chunk.m_7697_(), sections);
    }

    public int chunkCount() {
        return clonedLevelChunks.size();
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        return clonedLevelChunks.get(new ChunkPos(chunkX, chunkZ));
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) {
            return Blocks.f_50626_.m_49966_();
        }
        ChunkAccess chunk = clonedLevelChunks.get(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? Blocks.f_50626_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        if (m_151570_(pos)) {
            return Fluids.f_76191_.m_76145_();
        }
        ChunkAccess chunk = clonedLevelChunks.get(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? Fluids.f_76191_.m_76145_() : chunk.m_6425_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        ChunkAccess chunk = clonedLevelChunks.get(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    @Override
    public int m_141937_() {
        return minBuildHeight;
    }

    @Override
    public int m_141928_() {
        return height;
    }
}
