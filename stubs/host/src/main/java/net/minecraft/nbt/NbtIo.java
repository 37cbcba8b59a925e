// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo, written from the runtime_memory mod's calls: a named root compound in binary NBT.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /** read with an unlimited accounter */
    public static CompoundTag m_128928_(DataInput input) throws IOException {
        byte id = input.readByte();
        if (id != 10) throw new IOException("Root tag must be a named compound tag, found type " + id);
        input.readUTF();
        return CompoundTag.TYPE.m_7300_(input, 0, NbtAccounter.UNLIMITED);
    }

    /** write with an empty root name */
    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }
}
