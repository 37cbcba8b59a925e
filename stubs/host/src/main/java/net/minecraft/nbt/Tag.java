// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag, written from the runtime_memory mod's calls (m_6426_ copy) and NbtIo.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** The type id written before the tag in binary NBT. */
    byte getId();

    /** Writes the payload (without id or name). */
    void write(DataOutput output) throws IOException;

    /** copy */
    Tag m_6426_();
}
