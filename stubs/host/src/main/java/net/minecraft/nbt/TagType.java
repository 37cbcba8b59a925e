// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagType, written from the CompoundTag load mixin's target (m_7300_).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public interface TagType<T extends Tag> {
    /** load: reads the payload of one tag at the given nesting depth. */
    T m_7300_(DataInput input, int depth, NbtAccounter accounter) throws IOException;
}
