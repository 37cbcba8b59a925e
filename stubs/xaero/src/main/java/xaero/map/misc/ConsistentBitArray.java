// Stand-in for Xaero's World Map's xaero.map.misc.ConsistentBitArray, written from the runtime_memory mod's
// calls (XaeroBitArrayMixin, XaeroArrayAudit): entries of `bits` bits packed into longs, none crossing a long.
package xaero.map.misc;

import java.io.DataOutputStream;
import java.io.IOException;

public class ConsistentBitArray {
    private long[] data;
    private final int bits;
    private final int perLong;
    private int entries;
    private int entryMask;

    public ConsistentBitArray(int bits, int entries) {
        this(bits, entries, null);
    }

    /** A null array means fresh zeros. */
    public ConsistentBitArray(int bits, int entries, long[] data) {
        this.bits = bits;
        this.entries = entries;
        this.entryMask = (int) ((1L << bits) - 1);
        this.perLong = 64 / bits;
        int longs = (entries + perLong - 1) / perLong;
        if (data == null) {
            data = new long[longs];
        } else if (data.length != longs) {
            throw new IllegalArgumentException("Expected " + longs + " longs for " + entries + " entries, got " + data.length);
        }
        this.data = data;
    }

    public int get(int index) {
        checkIndex(index);
        int shift = (index % perLong) * bits;
        return (int) (data[index / perLong] >>> shift) & entryMask;
    }

    public void set(int index, int value) {
        checkIndex(index);
        int slot = index / perLong;
        int shift = (index % perLong) * bits;
        long mask = (entryMask & 0xFFFFFFFFL) << shift;
        data[slot] = (data[slot] & ~mask) | (((long) value << shift) & mask);
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= entries) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for " + entries + " entries");
        }
    }

    public long[] getData() {
        return data;
    }

    public void setData(long[] data) {
        this.data = data;
    }

    public void write(DataOutputStream output) throws IOException {
        for (long word : data) {
            output.writeLong(word);
        }
    }
}
