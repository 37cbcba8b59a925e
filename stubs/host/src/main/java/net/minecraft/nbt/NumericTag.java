// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: what CompoundTag.m_128451_ reads from IntTag and ByteTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();
}
