// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag: what CompoundTag.m_128359_ stores.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    public static final TagType<StringTag> TYPE = (input, depth, accounter) -> {
        accounter.accountBytes(36L);
        String data = input.readUTF();
        accounter.accountBytes(2L * data.length());
        return valueOf(data);
    };
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    /**
     * In this stub each call makes a new tag, while Minecraft's valueOf returns one shared tag for
     * the empty string.
     */
    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    @Override public byte getId() { return 8; }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public StringTag m_6426_() { return this; }
    @Override public boolean equals(Object other) { return this == other || other instanceof StringTag tag && tag.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
