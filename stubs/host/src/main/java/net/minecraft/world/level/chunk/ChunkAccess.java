// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess, written from the runtime_memory mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A column of sections from a minimum height. */
public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;
    private final int minBuildHeight;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, int minBuildHeight, LevelChunkSection[] sections) {
        this.pos = pos;
        this.minBuildHeight = minBuildHeight;
        this.sections = sections;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    @Override
    public int m_141937_() {
        return minBuildHeight;
    }

    /**
     * Here the height is sixteen rows per section and the minimum comes from the constructor,
     * whereas Minecraft's chunk asks the level height accessor it was built with for both.
     */
    @Override
    public int m_141928_() {
        return sections.length * 16;
    }

    private LevelChunkSection section(BlockPos pos) {
        return m_151570_(pos) ? null : sections[(pos.m_123342_() - minBuildHeight) >> 4];
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunkSection section = section(pos);
        return section == null ? Blocks.f_50016_.m_49966_()
                : section.m_62982_(pos.m_123341_() & 15, (pos.m_123342_() - minBuildHeight) & 15, pos.m_123343_() & 15);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** No block of the stand-in world carries a block entity. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return null;
    }
}
