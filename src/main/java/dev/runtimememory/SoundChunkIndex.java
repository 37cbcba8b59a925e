/*
 * Wraps a map keyed by packed chunk coordinates; source keys must use pack's layout to be found,
 * and absent chunks return null.
 */
package dev.runtimememory;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;

public final class SoundChunkIndex<T> {
	private final Long2ObjectOpenHashMap<T> chunks;

	public SoundChunkIndex(Map<Long, T> source) {
		this.chunks = new Long2ObjectOpenHashMap<>(source);
	}

	public T get(int chunkX, int chunkZ) {
		return chunks.get(pack(chunkX, chunkZ));
	}

	/**
	 * X goes in the low 32 bits, masked so a negative x does not spill into z; pack(-1, 0) is
	 * 0xFFFFFFFFL.
	 */
	public static long pack(int chunkX, int chunkZ) {
		return ((long) chunkX & 0xFFFFFFFFL) | ((long) chunkZ << 32);
	}
}
