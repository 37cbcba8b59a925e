// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth, written from the runtime_memory mod's calls (floor, lerp).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor */
    public static int m_14107_(double value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    /** lerp: start + delta * (end - start) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
