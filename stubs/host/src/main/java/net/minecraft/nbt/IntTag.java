// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag, written from the runtime_memory mod's calls (m_128679_ valueOf).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    public static final TagType<IntTag> TYPE = (input, depth, accounter) -> {
        accounter.accountBytes(12L);
        return m_128679_(input.readInt());
    };
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        // Always a new tag; Minecraft reuses cached instances for values from -128 to 1024.
        return new IntTag(data);
    }

    @Override public int getAsInt() { return data; }
    @Override public byte getId() { return 3; }
    @Override public void write(DataOutput output) throws IOException { output.writeInt(data); }
    /** Immutable, so the copy is the tag itself. */
    @Override public IntTag m_6426_() { return this; }
    @Override public boolean equals(Object other) { return this == other || other instanceof IntTag tag && tag.data == data; }
    @Override public int hashCode() { return data; }
}
