// Stand-in for Minecraft 1.20.1's net.minecraft.util.SimpleBitStorage, written from the runtime_memory mod's calls.
package net.minecraft.util;

/** Values of 1..32 bits packed into longs; a value never spans two longs. */
public class SimpleBitStorage implements BitStorage {
    private final long[] data;
    private final int bits;
    private final long mask;
    private final int size;
    private final int valuesPerLong;

    public SimpleBitStorage(int bits, int size) {
        this(bits, size, new long[longs(bits, size)]);
    }

    public SimpleBitStorage(int bits, int size, long[] data) {
        if (bits < 1 || bits > 32) {
            throw new IllegalArgumentException("Bits " + bits + " outside 1..32");
        }
        this.bits = bits;
        this.size = size;
        this.mask = (1L << bits) - 1L;
        this.valuesPerLong = 64 / bits;
        // A null array throws NullPointerException here, where Minecraft allocates a fresh one,
        // and a wrong length throws IllegalArgumentException rather than
        // SimpleBitStorage.InitializationException.
        if (data.length != longs(bits, size)) {
            throw new IllegalArgumentException("Invalid length given for storage, got: " + data.length
                    + " but expected: " + longs(bits, size));
        }
        this.data = data;
    }

    private static int longs(int bits, int size) {
        int perLong = 64 / bits;
        return (size + perLong - 1) / perLong;
    }

    @Override
    public int m_13516_(int index, int value) {
        int previous = m_13514_(index);
        set(index, value);
        return previous;
    }

    @Override
    public void set(int index, int value) {
        checkIndex(index);
        if (value < 0 || value > mask) {
            throw new IllegalArgumentException("Value " + value + " does not fit in " + bits + " bits");
        }
        int cell = index / valuesPerLong;
        int shift = (index - cell * valuesPerLong) * bits;
        data[cell] = data[cell] & ~(mask << shift) | ((long) value & mask) << shift;
    }

    @Override
    public int m_13514_(int index) {
        checkIndex(index);
        int cell = index / valuesPerLong;
        int shift = (index - cell * valuesPerLong) * bits;
        return (int) (data[cell] >>> shift & mask);
    }

    @Override
    public long[] getRaw() {
        return data;
    }

    @Override
    public int m_13521_() {
        return size;
    }

    @Override
    public int getBits() {
        return bits;
    }

    @Override
    public BitStorage m_199833_() {
        return new SimpleBitStorage(bits, size, data.clone());
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("Index " + index + " outside 0.." + (size - 1));
        }
    }
}
