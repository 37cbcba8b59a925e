// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LinearPalette, written from the callers of Palette.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

/** Up to 2^bits values in an array, found by a linear search. */
public class LinearPalette<T> implements Palette<T> {
    private final IdMap<T> registry;
    private final T[] values;
    private final PaletteResize<T> resize;
    private final int bits;
    private int size;

    @SuppressWarnings("unchecked")
    public LinearPalette(IdMap<T> registry, int bits, PaletteResize<T> resize, List<T> initial) {
        this.registry = registry;
        this.values = (T[]) new Object[1 << bits];
        this.bits = bits;
        this.resize = resize;
        if (initial.size() > values.length) {
            throw new IllegalArgumentException("Too many values for a " + bits + "-bit palette: " + initial.size());
        }
        for (T value : initial) {
            values[size++] = value;
        }
    }

    public static <A> Palette<A> create(int bits, IdMap<A> registry, PaletteResize<A> resize, List<A> values) {
        return new LinearPalette<>(registry, bits, resize, values);
    }

    @Override
    public int idFor(T value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        if (size < values.length) {
            values[size] = value;
            return size++;
        }
        return resize.onResize(bits + 1, value);
    }

    @Override
    public T valueFor(int id) {
        if (id < 0 || id >= size) {
            // An id outside 0..size-1 throws IllegalStateException here, where Minecraft throws
            // its MissingPaletteEntryException.
            throw new IllegalStateException("Missing palette entry for id " + id);
        }
        return values[id];
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        size = buffer.readVarInt();
        for (int i = 0; i < size; i++) {
            // Minecraft reads each id with byIdOrThrow, which fails on an unknown id; this stub
            // calls m_7942_ and adds no check.
            values[i] = registry.m_7942_(buffer.readVarInt());
        }
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            buffer.writeVarInt(registry.m_7447_(values[i]));
        }
    }

    @Override
    public int getSize() {
        return size;
    }
}
