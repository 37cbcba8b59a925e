// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids, written from the runtime_memory mod's calls.
package net.minecraft.world.level.material;

/** The fluids. */
public final class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid("empty");
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water");
    /** LAVA */
    public static final Fluid f_76195_ = new Fluid("lava");

    private Fluids() {
    }
}
