package dev.runtimememory;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.Tag;

/** Small-capacity backing maps for CompoundTag. */
public final class CompactTagMaps {
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("runtimememory.compactTagMaps", "true"));

    private CompactTagMaps() {}

    /**
     * Backing map for a new CompoundTag; starts with a small capacity when enabled.
     */
    public static HashMap<String, Tag> create() {
        // Capacity 4 gives a threshold of 3, so up to three entries fit without a resize.
        return ENABLED ? new HashMap<>(4) : Maps.newHashMap();
    }

    /**
     * Copies already-transformed entries into a fresh map. Up to three entries get a
     * small capacity; larger maps use Guava's copy.
     */
    public static HashMap<String, Tag> copyTransformed(Map<String, Tag> values) {
        if (!ENABLED) return Maps.newHashMap(values);
        int size = values.size();
        // Empty input gets the same capacity 4 as create().
        if (size == 0) return new HashMap<>(4);
        // More than three entries would exceed the threshold of 3 for a capacity of 4.
        if (size > 3) return Maps.newHashMap(values);
        // One entry: capacity 2 gives a threshold of 1, so the table stays at length 2. Two or
        // three entries fit in capacity 4.
        HashMap<String, Tag> copy = new HashMap<>(size == 1 ? 2 : 4);
        for (Map.Entry<String, Tag> entry : values.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }
}
