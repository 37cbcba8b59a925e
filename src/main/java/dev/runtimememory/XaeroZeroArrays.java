/*
 * Hands out one zero-filled long[] per storage length for bit-packed arrays of 1 to 32 bits per
 * value, so arrays of the same shape can start on the same storage. It also records every array it
 * created, so owns can tell that shared storage apart from private storage. Both tables hold
 * arrays weakly, so an array nobody else references can be collected.
 */
package dev.runtimememory;

import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public final class XaeroZeroArrays {
	private static final int MAX_SHAPES = 16;
	private static final int MAX_LONGS = 8192;
	private static final Map<Integer, WeakReference<long[]>> ARRAYS = new LinkedHashMap<>(16, 0.75F, true);
	private static final ConcurrentMap<long[], Boolean> OWNED = new MapMaker()
			.weakKeys()
			.makeMap();

	static {
		LogUtils.getLogger().info("Runtime Memory enabled shared Xaero zero arrays");
	}

	private XaeroZeroArrays() {
	}

	public static synchronized long[] forShape(int bits, int length) {
		if (bits < 1 || bits > 32 || length <= 0) return null;
		// For example, bits 9 packs 64 / 9 = 7 values per long, so length 4096 needs (4096 + 6) /
		// 7 = 586 longs; the cache key is that long count, not the bit width.
		int perLong = 64 / bits;
		int longs = (length + perLong - 1) / perLong;
		// Shapes needing more than MAX_LONGS longs get null instead of a shared array.
		if (longs <= 0 || longs > MAX_LONGS) return null;
		WeakReference<long[]> reference = ARRAYS.get(longs);
		long[] array = reference == null ? null : reference.get();
		if (array == null) {
			array = new long[longs];
			// Guava weak keys compare by identity, so owns is true only for this exact instance,
			// never for another array with equal contents.
			OWNED.put(array, Boolean.TRUE);
			ARRAYS.put(longs, new WeakReference<>(array));
			// access-ordered map: drop the least recently used shape
			if (ARRAYS.size() > MAX_SHAPES) {
				// Eviction removes only the cache entry; the array stays in OWNED while anything
				// still holds it.
				ARRAYS.remove(ARRAYS.keySet().iterator().next());
			}
		}
		return array;
	}

	public static boolean owns(long[] array) {
		return array != null && OWNED.containsKey(array);
	}
}
