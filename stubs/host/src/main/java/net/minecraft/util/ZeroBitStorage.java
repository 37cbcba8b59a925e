// Stand-in for Minecraft 1.20.1's net.minecraft.util.ZeroBitStorage, written from the runtime_memory mod's calls.
package net.minecraft.util;

/** Storage of zero bits: every slot holds 0, so it keeps no data and is its own copy. */
public class ZeroBitStorage implements BitStorage {
    private static final long[] RAW = new long[0];
    private final int size;

    public ZeroBitStorage(int size) {
        this.size = size;
    }

    @Override
    public int m_13516_(int index, int value) {
        checkIndex(index);
        checkValue(value);
        return 0;
    }

    @Override
    public void set(int index, int value) {
        checkIndex(index);
        checkValue(value);
    }

    @Override
    public int m_13514_(int index) {
        checkIndex(index);
        return 0;
    }

    @Override
    public long[] getRaw() {
        return RAW;
    }

    @Override
    public int m_13521_() {
        return size;
    }

    @Override
    public int getBits() {
        return 0;
    }

    @Override
    public BitStorage m_199833_() {
        return this;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("Index " + index + " outside 0.." + (size - 1));
        }
    }

    private static void checkValue(int value) {
        if (value != 0) {
            throw new IllegalArgumentException("Value " + value + " does not fit in 0 bits");
        }
    }
}
