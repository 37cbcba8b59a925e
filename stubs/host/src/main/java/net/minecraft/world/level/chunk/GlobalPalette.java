// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.GlobalPalette, written from the callers of Palette.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

/** The registry's own ids; nothing to send. */
public class GlobalPalette<T> implements Palette<T> {
    private final IdMap<T> registry;

    public GlobalPalette(IdMap<T> registry) {
        this.registry = registry;
    }

    public static <A> Palette<A> create(int bits, IdMap<A> registry, PaletteResize<A> resize, List<A> values) {
        return new GlobalPalette<>(registry);
    }

    @Override
    public int idFor(T value) {
        int id = registry.m_7447_(value);
        return id == -1 ? 0 : id;
    }

    @Override
    public T valueFor(int id) {
        T value = registry.m_7942_(id);
        if (value == null) {
            // An unknown id throws IllegalStateException in this stub, where Minecraft throws its
            // MissingPaletteEntryException.
            throw new IllegalStateException("Missing palette entry for id " + id);
        }
        return value;
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
    }

    @Override
    public int getSize() {
        return registry.m_13562_();
    }
}
