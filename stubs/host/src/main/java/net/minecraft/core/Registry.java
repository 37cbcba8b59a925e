// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry, written from the runtime_memory mod's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.Optional;
import java.util.stream.IntStream;

import com.mojang.serialization.Lifecycle;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keyed, id-numbered values. */
public interface Registry<T> extends IdMap<T> {
    ResourceKey<? extends Registry<T>> key();

    /** getOrThrow */
    T m_123013_(ResourceKey<T> key);

    /** getHolderOrThrow */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    /** getHolder by id */
    Optional<Holder.Reference<T>> m_203300_(int id);

    /** freeze: no registration afterwards. */
    Registry<T> m_203521_();

    /** asHolderIdMap: a new live view of the holders, numbered as the values are. */
    default IdMap<Holder<T>> m_206115_() {
        Registry<T> owner = this;
        return new IdMap<>() {
            @Override
            public int m_7447_(Holder<T> holder) {
                return owner.m_7447_(holder.m_203334_());
            }

            @Override
            public Holder<T> m_7942_(int id) {
                return owner.m_203300_(id).orElse(null);
            }

            @Override
            public int m_13562_() {
                return owner.m_13562_();
            }

            @Override
            public Iterator<Holder<T>> iterator() {
                return IntStream.range(0, owner.m_13562_())
                        .mapToObj(id -> (Holder<T>) owner.m_203300_(id).orElseThrow()).iterator();
            }
        };
    }

    /** register under a location of the registry's own namespace. */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation location, T value) {
        return m_194579_(registry, ResourceKey.m_135785_(registry.key(), location), value);
    }

    /** register under a key. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T m_194579_(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value, Lifecycle.stable());
        // Any registry other than MappedRegistry fails the cast above, while Minecraft's register
        // accepts any WritableRegistry.
        return value;
    }
}
