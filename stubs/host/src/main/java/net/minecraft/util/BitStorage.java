// Stand-in for Minecraft 1.20.1's net.minecraft.util.BitStorage, written from the runtime_memory mod's calls.
package net.minecraft.util;

/** Fixed-size array of small unsigned values packed into longs. */
public interface BitStorage {
    /** getAndSet: stores value at index and returns the previous one. */
    int m_13516_(int index, int value);

    void set(int index, int value);

    /** get */
    int m_13514_(int index);

    long[] getRaw();

    /** getSize */
    int m_13521_();

    int getBits();

    /** copy */
    BitStorage m_199833_();
}
