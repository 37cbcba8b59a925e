// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag: the item count that the ItemStack stand-in serializes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    public static final TagType<ByteTag> TYPE = (input, depth, accounter) -> {
        accounter.accountBytes(9L);
        return valueOf(input.readByte());
    };
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // A new tag every call; Minecraft hands out one cached instance per byte value.
        return new ByteTag(data);
    }

    @Override public int getAsInt() { return data; }
    @Override public byte getId() { return 1; }
    @Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public ByteTag m_6426_() { return this; }
    @Override public boolean equals(Object other) { return this == other || other instanceof ByteTag tag && tag.data == data; }
    @Override public int hashCode() { return data; }
}
