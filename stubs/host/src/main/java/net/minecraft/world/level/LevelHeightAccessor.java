// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelHeightAccessor, written from the runtime_memory mod's calls
// (BlockGetter's height members, as SoundSnapshotAudit calls them).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A vertical range of blocks. */
public interface LevelHeightAccessor {
    /** getHeight: number of block rows. */
    int m_141928_();

    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight: one above the top row. */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    /** isOutsideBuildHeight */
    default boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }
}
