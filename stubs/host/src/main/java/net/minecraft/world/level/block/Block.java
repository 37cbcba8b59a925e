// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block, written from the runtime_memory mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.IdMapper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A block kind with a single state; each state gets the next id in the state registry. */
public class Block {
    /** BLOCK_STATE_REGISTRY */
    public static final IdMapper<BlockState> f_49791_ = new IdMapper<>(64);
    private final ResourceLocation id;
    private final boolean air;
    private final BlockState defaultState;

    public Block(String name, boolean air, Fluid fluid) {
        this.id = new ResourceLocation(name);
        this.air = air;
        this.defaultState = new BlockState(this, fluid.m_76145_());
        // Each block adds its state to the id mapper as it is built, so ids follow construction
        // order. Minecraft fills this mapper once, from the block registry, after all blocks
        // exist.
        f_49791_.m_122667_(defaultState);
    }

    Block(String name) {
        this(name, false, Fluids.f_76191_);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
