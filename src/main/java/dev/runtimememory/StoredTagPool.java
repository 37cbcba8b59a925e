/*
 * Returns a copy of the tag deduplicated through a weak interner, so equal stored copies share one
 * instance; null stays null, and callers must not mutate the result.
 */
package dev.runtimememory;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import net.minecraft.nbt.CompoundTag;

public final class StoredTagPool {
	private static final Interner<CompoundTag> SNAPSHOTS = Interners.newWeakInterner();

	private StoredTagPool() {}

	public static CompoundTag copyForStorage(CompoundTag tag) {
		return tag == null ? null : SNAPSHOTS.intern(tag.m_6426_());
	}
}
