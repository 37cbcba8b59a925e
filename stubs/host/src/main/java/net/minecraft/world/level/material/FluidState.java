// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState, written from the runtime_memory mod's calls.
package net.minecraft.world.level.material;

/** A fluid's state (one per fluid here). */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
