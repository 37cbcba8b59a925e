// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf, written from the runtime_memory mod's calls
// (it wraps a Netty buffer and adds Minecraft's var-int and long-array encodings).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Minecraft's packet encodings over a Netty buffer. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public boolean release() {
        return source.release();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    /** Seven bits per byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long value : values) {
            source.writeLong(value);
        }
        return this;
    }

    /** Reads a length-prefixed long array into target, whose length must match. */
    public long[] readLongArray(long[] target) {
        int length = readVarInt();
        // A length mismatch throws here, while Minecraft's readLongArray allocates a new array of
        // the read length, after checking it against the readable bytes, and returns that.
        if (length != target.length) {
            throw new IllegalStateException("LongArray with size " + length + " where " + target.length + " was expected");
        }
        for (int i = 0; i < length; i++) {
            target[i] = source.readLong();
        }
        return target;
    }
}
