// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.SingleValuePalette, written from the callers of Palette.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

/** One value, id 0; a second value asks the owner for a 1-bit palette. */
public class SingleValuePalette<T> implements Palette<T> {
    private final IdMap<T> registry;
    private final PaletteResize<T> resize;
    private T value;

    public SingleValuePalette(IdMap<T> registry, PaletteResize<T> resize, List<T> values) {
        if (values.size() > 1) {
            throw new IllegalArgumentException("Can't initialize SingleValuePalette with " + values.size() + " values");
        }
        this.registry = registry;
        this.resize = resize;
        this.value = values.isEmpty() ? null : values.get(0);
    }

    public static <A> Palette<A> create(int bits, IdMap<A> registry, PaletteResize<A> resize, List<A> values) {
        return new SingleValuePalette<>(registry, resize, values);
    }

    @Override
    public int idFor(T candidate) {
        if (value == null || value == candidate) {
            value = candidate;
            return 0;
        }
        return resize.onResize(1, candidate);
    }

    @Override
    public T valueFor(int id) {
        if (value == null || id != 0) {
            throw new IllegalStateException("Missing palette entry for id " + id);
        }
        return value;
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        // Minecraft reads the id with byIdOrThrow, which fails on an unknown id; this stub calls
        // m_7942_ and adds no check.
        value = registry.m_7942_(buffer.readVarInt());
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        if (value == null) {
            throw new IllegalStateException("Use of an uninitialized palette");
        }
        buffer.writeVarInt(registry.m_7447_(value));
    }

    @Override
    public int getSize() {
        return 1;
    }
}
