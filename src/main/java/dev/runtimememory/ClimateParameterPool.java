/*
 * Interns equal Climate.Parameter values so equal intervals share one instance, holding at most
 * LIMIT entries and evicting the one used least recently. canonicalize returns the pooled instance
 * for an equal key or adds the new one, and compactNode rewrites an array in place through it. All
 * counters and the map are guarded by the class monitor.
 */
package dev.runtimememory;

import java.util.LinkedHashMap;

import net.minecraft.world.level.biome.Climate;

/**
 * Canonicalizes immutable climate intervals through a bounded, access-ordered pool.
 */
public final class ClimateParameterPool {
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("runtimememory.climateParameters", "true"));
    static final int LIMIT = 4_096;
    /**
     * Access order true makes each successful get move its entry to the tail, so the head is
     * always the least recently used entry.
     */
    private static final LinkedHashMap<Climate.Parameter, Climate.Parameter> VALUES = new LinkedHashMap<>(256, .75F, true);
    private static long requests;
    private static long reused;
    private static long nodes;

    private ClimateParameterPool() {}

    public static synchronized Climate.Parameter canonicalize(Climate.Parameter value) {
        // Disabled or null input is returned untouched and is not counted.
        if (!ENABLED || value == null) return value;
        requests++;
        Climate.Parameter existing = VALUES.get(value);
        if (existing != null) {
            // Only a different but equal instance counts as reused; getting back the very object
            // already pooled counts only as a request.
            if (existing != value) reused++;
            return existing;
        }
        // Eviction happens before insertion, so the size never passes LIMIT: at 4096 entries the
        // head goes, then the new value makes 4096 again.
        if (VALUES.size() == LIMIT) VALUES.remove(VALUES.keySet().iterator().next());
        VALUES.put(value, value);
        return value;
    }

    public static void compactNode(Climate.Parameter[] parameters) {
        if (!ENABLED) return;
        // canonicalize takes the same monitor again; Java monitors are reentrant, so the nested
        // lock is fine.
        synchronized (ClimateParameterPool.class) {
            nodes++;
            for (int i = 0; i < parameters.length; i++) parameters[i] = canonicalize(parameters[i]);
        }
    }

    /**
     * Order is requests, reused, nodes, pool size; the audit reads indices 2 and 3.
     */
    public static synchronized long[] statistics() { return new long[]{requests, reused, nodes, VALUES.size()}; }
    static synchronized int size() { return VALUES.size(); }
}
