// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid, written from the runtime_memory mod's calls.
package net.minecraft.world.level.material;

/** A fluid kind with a single state. */
public class Fluid {
    private final String name;
    private final FluidState defaultState;

    Fluid(String name) {
        this.name = name;
        this.defaultState = new FluidState(this);
    }

    /** defaultFluidState */
    public FluidState m_76145_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
