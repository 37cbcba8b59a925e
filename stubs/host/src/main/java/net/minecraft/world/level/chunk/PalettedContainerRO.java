// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.PalettedContainerRO, written from the runtime_memory mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Optional;
import java.util.stream.LongStream;

import net.minecraft.network.FriendlyByteBuf;

/** Read access to a paletted container. */
public interface PalettedContainerRO<T> {
    /** get */
    T m_63087_(int x, int y, int z);

    /** write */
    void m_63135_(FriendlyByteBuf buffer);

    /** A container as saved: its palette's values and, unless it has one value, the packed indices into them. */
    record PackedData<T>(List<T> paletteEntries, Optional<LongStream> storage) {
    }
}
