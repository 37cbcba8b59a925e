// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagTypes: the tag types that the stand-in's binary NBT reads.
package net.minecraft.nbt;

import java.io.IOException;

public final class TagTypes {
    private TagTypes() {}

    public static TagType<?> getType(int id) throws IOException {
        return switch (id) {
            case 1 -> ByteTag.TYPE;
            case 3 -> IntTag.TYPE;
            case 8 -> StringTag.TYPE;
            case 9 -> ListTag.TYPE;
            case 10 -> CompoundTag.TYPE;
            // Minecraft also reads short, long, float, double, end and array tags; their ids throw
            // here.
            default -> throw new IOException("Unsupported NBT tag type " + id);
        };
    }
}
