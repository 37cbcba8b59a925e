// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.Palette, written from the runtime_memory mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

/** Maps the small ids kept in a container's bit storage to values. */
public interface Palette<T> {
    /** The value's id, growing the palette (or asking the owner to resize) when it is new. */
    int idFor(T value);

    T valueFor(int id);

    void read(FriendlyByteBuf buffer);

    void write(FriendlyByteBuf buffer);

    int getSize();

    interface Factory {
        /** create */
        <A> Palette<A> m_188026_(int bits, IdMap<A> ids, PaletteResize<A> resize, List<A> values);
    }
}
