// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks, written from the calls of the runtime_memory mod
// (f_50626_) and of the terrain of the client stand-in.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

/** The blocks of the stand-in world. */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block("air", true, Fluids.f_76191_);
    /** VOID_AIR (outside the build height) */
    public static final Block f_50626_ = new Block("void_air", true, Fluids.f_76191_);
    /** STONE */
    public static final Block f_50069_ = new Block("stone");
    /** GRASS_BLOCK */
    public static final Block f_50440_ = new Block("grass_block");
    /** DIRT */
    public static final Block f_50493_ = new Block("dirt");
    /** BEDROCK */
    public static final Block f_50752_ = new Block("bedrock");
    /** WATER */
    public static final Block f_49990_ = new Block("water", false, Fluids.f_76193_);
    /** LAVA */
    public static final Block f_49991_ = new Block("lava", false, Fluids.f_76195_);
    /** SAND */
    public static final Block f_49992_ = new Block("sand");
    /** NETHERRACK */
    public static final Block f_50134_ = new Block("netherrack");
    /** END_STONE */
    public static final Block f_50259_ = new Block("end_stone");

    private Blocks() {
    }
}
