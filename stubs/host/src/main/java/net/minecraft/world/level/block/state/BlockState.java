// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState, written from the runtime_memory mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** A block's state (one per block here) and the fluid it holds. */
public class BlockState {
    private final Block owner;
    private final FluidState fluid;

    public BlockState(Block owner, FluidState fluid) {
        this.owner = owner;
        this.fluid = fluid;
    }

    /** isAir */
    public boolean m_60795_() {
        return owner.isAir();
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluid;
    }

    @Override
    public String toString() {
        return owner.toString();
    }
}
