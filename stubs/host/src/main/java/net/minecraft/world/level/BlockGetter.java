// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter, written from the runtime_memory mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Reads blocks, fluids and block entities by position. */
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity, or null */
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);
}
