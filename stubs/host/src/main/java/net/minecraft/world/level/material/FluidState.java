// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState, written from the runtime_memory mod's calls.
package net.minecraft.world.level.material;

/** A fluid's state (one per fluid here). */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    /** getType */
    public Fluid m_76152_() {
        return type;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
