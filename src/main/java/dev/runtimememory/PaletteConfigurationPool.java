/*
 * Returns a configuration of the same exact class already stored for the same factory object and
 * bit width, so repeated configurations can share one instance. canonicalize acts only on values
 * implementing PaletteConfigurationView and passes them to a lazily created Index. The Index keeps
 * weak references in a fixed 16 by 33 table and reuses whole factory rows when the table is full.
 */
package dev.runtimememory;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Canonicalizes runtime palette configurations per palette factory and bit
 * width.
 */
public final class PaletteConfigurationPool {
    public static final boolean ENABLED =
            Boolean.parseBoolean(System.getProperty("runtimememory.paletteConfigurations", "true"));

    private PaletteConfigurationPool() {
    }

    /**
     * @return the previously stored configuration of the same class for the same
     * palette factory and bit width, otherwise the supplied value.
     */
    public static Object canonicalize(Object value) {
        if (ENABLED && value instanceof PaletteConfigurationView configuration) {
            return Holder.INDEX.canonicalize(
                    value,
                    configuration.runtimeMemory$paletteFactory(),
                    configuration.runtimeMemory$paletteBits());
        }
        return value;
    }

    /**
     * @return {canonicalization requests, reuses, live factories, live stored
     * configurations}
     */
    public static long[] statistics() {
        // When disabled, Holder is never initialized, so no Index exists and four zeros are
        // returned.
        return ENABLED ? Holder.INDEX.statistics() : new long[4];
    }

    private static final class Holder {
        private static final Index INDEX = new Index();
    }

    static final class Index {
        /**
         * The eviction mask below relies on this being a power of two; BITS covers widths 0
         * through 32.
         */
        private static final int FACTORIES = 16;
        private static final int BITS = 33;

        /**
         * Weak references let factories and configurations be collected while still listed; a row
         * whose factory was cleared counts as free.
         */
        private final WeakReference<?>[] factories = new WeakReference[FACTORIES];
        private final WeakReference<?>[][] configurations =
                new WeakReference[FACTORIES][BITS];
        private int nextEviction;
        private long requests;
        private long hits;

        synchronized Object canonicalize(Object value, Object factory, int bits) {
            // Null inputs and out-of-range widths such as 33 or -1 return value untouched and are
            // not counted as requests.
            if (value == null || factory == null || bits < 0 || bits >= BITS) return value;
            requests++;
            int slot = -1;
            for (int i = 0; i < FACTORIES; i++) {
                Object candidate = factories[i] == null ? null : factories[i].get();
                if (candidate == factory) {
                    Object stored = configurations[i][bits] == null
                            ? null : configurations[i][bits].get();
                    // A stored entry is reused only when its exact class matches; a cleared entry
                    // or one of another class is overwritten with value.
                    if (stored != null && stored.getClass() == value.getClass()) {
                        hits++;
                        return stored;
                    }
                    configurations[i][bits] = new WeakReference<>(value);
                    return value;
                }
                if (candidate == null && slot == -1) slot = i;
            }

            if (slot == -1) {
                // With every row live, rows are reused round-robin. For example, nextEviction 17
                // gives 17 & 15 = 1, and the mask still yields 0 to 15 after the counter wraps
                // negative.
                slot = nextEviction++ & (FACTORIES - 1);
            }
            factories[slot] = new WeakReference<>(factory);
            // Clearing the row drops every width stored for the evicted factory before the new
            // factory's first entry is written.
            Arrays.fill(configurations[slot], null);
            configurations[slot][bits] = new WeakReference<>(value);
            return value;
        }

        synchronized long[] statistics() {
            int liveFactories = 0;
            int liveConfigurations = 0;
            for (int slot = 0; slot < FACTORIES; slot++) {
                if (factories[slot] != null && factories[slot].get() != null) {
                    liveFactories++;
                }
                for (WeakReference<?> reference : configurations[slot]) {
                    if (reference != null && reference.get() != null) {
                        liveConfigurations++;
                    }
                }
            }
            return new long[] {
                    requests, hits, liveFactories, liveConfigurations
            };
        }
    }
}
