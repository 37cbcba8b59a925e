// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos, written from the runtime_memory mod's calls.
package net.minecraft.world.level;

/** A chunk's x and z (block coordinates >> 4). */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** asLong: x in the low 32 bits, z in the high ones. */
    public static long m_45589_(int x, int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // Minecraft mixes x and z with a linear congruential step; this plain 31 * x + z gives
        // other hash values.
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
