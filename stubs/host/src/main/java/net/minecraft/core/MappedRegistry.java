// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry, written from the runtime_memory mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Lifecycle;

import net.minecraft.resources.ResourceKey;

/** A registry kept in lists and maps; ids follow registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private boolean frozen;

    /**
     * Lifecycle and intrusiveHolders are ignored; a holder is made only when a value is
     * registered.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders) {
        this.key = key;
    }

    /**
     * There is no duplicate check here, so a repeated key or value is accepted, and a repeated key
     * leaves the size below the id count; Minecraft throws IllegalStateException for either.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, Lifecycle entryLifecycle) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byKey.put(entryKey, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T m_123013_(ResourceKey<T> entryKey) {
        return m_246971_(entryKey).m_203334_();
    }

    @Override
    public Holder.Reference<T> m_246971_(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = byKey.get(entryKey);
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
        }
        return holder;
    }

    @Override
    public Optional<Holder.Reference<T>> m_203300_(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Registry<T> m_203521_() {
        frozen = true;
        return this;
    }

    @Override
    public int m_7447_(T value) {
        Integer id = toId.get(value);
        return id == null ? DEFAULT : id;
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).m_203334_() : null;
    }

    @Override
    public int m_13562_() {
        return byKey.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::m_203334_).iterator();
    }
}
