// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap, written from the runtime_memory mod's calls.
package net.minecraft.world.level.levelgen;

/** Heightmap kinds. */
public final class Heightmap {
    private Heightmap() {
    }

    /**
     * The game has more kinds, such as WORLD_SURFACE; only this one exists here.
     */
    public enum Types {
        /** Blocks that stop motion or hold a fluid, leaves excepted (the stand-in world has no leaves). */
        MOTION_BLOCKING_NO_LEAVES
    }
}
