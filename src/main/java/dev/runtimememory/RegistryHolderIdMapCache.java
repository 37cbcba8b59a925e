/*
 * Deduplicates IdMap adapters per Registry instance, so repeated requests for one owner return the
 * adapter stored first. canonicalize passes the adapter through unchanged unless the cache is
 * enabled, the owner's class inherits asHolderIdMap or m_206115_ directly from Registry, and the
 * adapter is exactly Registry$1 from Registry's class loader. Qualifying pairs go to one shared
 * Index, created lazily through Holder, which keeps weak references in 64 slots. statistics
 * reports requests, hits and live entries.
 */
package dev.runtimememory;

import java.lang.ref.WeakReference;

import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;

/**
 * Caches the Holder-to-IdMap adapter exposed by Minecraft registry objects.
 * The cache verifies the concrete owner and adapter types before reuse.
 */
public final class RegistryHolderIdMapCache {
  /**
   * parseBoolean treats any value other than "true" (ignoring case) as disabled.
   */
  public static final boolean ENABLED =
      Boolean.parseBoolean(System.getProperty("runtimememory.registryHolderAdapters", "true"));
  /**
   * ClassValue caches the answer per class, so the reflective lookup runs once per registry class.
   */
  private static final ClassValue<Boolean> USES_DEFAULT = new ClassValue<>() {
    @Override protected Boolean computeValue(Class<?> type) {
      for (String name : new String[]{"asHolderIdMap", "m_206115_"}) {
        try {
          // getMethod also finds inherited public methods, so the result is true only when the
          // class does not override it; a missing name falls through to the next.
          return type.getMethod(name).getDeclaringClass() == Registry.class;
        } catch (NoSuchMethodException ignored) {
          // Try the alternate public runtime name.
        } catch (SecurityException inaccessible) {
          return false;
        }
      }
      return false;
    }
  };

  private RegistryHolderIdMapCache() {}

  public static IdMap<?> canonicalize(Registry<?> owner, IdMap<?> adapter) {
    if (!ENABLED || owner == null || adapter == null || !USES_DEFAULT.get(owner.getClass())) {
      return adapter;
    }
    Class<?> type = adapter.getClass();
    if (!type.getName().equals("net.minecraft.core.Registry$1")
        || type.getClassLoader() != Registry.class.getClassLoader()) {
      return adapter;
    }
    return (IdMap<?>) Holder.INDEX.canonicalize(owner, adapter);
  }

  public static long[] statistics() {
    // When disabled, returns {0, 0, 0} without ever initializing Holder.
    return ENABLED ? Holder.INDEX.statistics() : new long[3];
  }

  private static final class Holder {
    private static final Index INDEX = new Index();
  }

  static final class Index {
    /**
     * Must be a power of two for the & mask used in eviction.
     */
    private static final int LIMIT = 64;
    private final WeakReference<?>[] owners = new WeakReference<?>[LIMIT];
    private final WeakReference<?>[] adapters =
        new WeakReference<?>[LIMIT];
    private int nextEviction;
    private long requests;
    private long hits;

    /**
     * Owners are matched by identity. A found owner whose adapter was collected gets the new
     * adapter stored. Otherwise the first slot whose owner is unset or collected is used; with
     * none free, slots are overwritten round-robin: nextEviction 0 picks slot 0, and 64 wraps back
     * to 0.
     */
    synchronized Object canonicalize(Object owner, Object adapter) {
      requests++;
      int available = -1;
      for (int i = 0; i < LIMIT; i++) {
        Object previousOwner = owners[i] == null ? null : owners[i].get();
        if (previousOwner == owner) {
          Object previous = adapters[i] == null ? null : adapters[i].get();
          if (previous != null) {
            hits++;
            return previous;
          }
          adapters[i] = new WeakReference<>(adapter);
          return adapter;
        }
        if (previousOwner == null && available == -1) available = i;
      }
      int slot = available != -1 ? available : (nextEviction++ & (LIMIT - 1));
      owners[slot] = new WeakReference<>(owner);
      adapters[slot] = new WeakReference<>(adapter);
      return adapter;
    }

    synchronized long[] statistics() {
      int entries = 0;
      for (int i = 0; i < LIMIT; i++) {
        // Counts only slots where both the owner and the adapter are still reachable.
        if (owners[i] != null && owners[i].get() != null
            && adapters[i] != null && adapters[i].get() != null) {
          entries++;
        }
      }
      return new long[]{requests, hits, entries};
    }
  }
}
