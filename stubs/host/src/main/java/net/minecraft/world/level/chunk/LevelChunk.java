// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk, written from the runtime_memory mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk of a level. */
public class LevelChunk extends ChunkAccess {
    /** The level gives the minimum build height (0 without a level). */
    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, level == null ? 0 : level.m_141937_(), sections);
    }
}
