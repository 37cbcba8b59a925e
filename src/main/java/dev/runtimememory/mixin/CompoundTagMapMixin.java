/*
 * Redirects two Guava Maps.newHashMap calls inside CompoundTag. The no-argument call in the
 * default constructor goes to CompactTagMaps.create(), and the copying call in copy() goes to
 * CompactTagMaps.copyTransformed. Every other way of building a tag's map is left unchanged.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.CompactTagMaps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Gives new and copied CompoundTags the small maps of CompactTagMaps. The map constructor is left
 * alone, so a map handed to CompoundTag(Map) stays the one given.
 */
@Mixin(value = CompoundTag.class, remap = false)
public abstract class CompoundTagMapMixin {
	/**
	 * Static because the map is made before the constructor's this(...) call.
	 */
	@Redirect(method = "<init>()V",
			at = @At(value = "INVOKE", target = "Lcom/google/common/collect/Maps;newHashMap()Ljava/util/HashMap;"),
			remap = false,
			require = 1,
			allow = 1)
	private static HashMap<String, Tag> runtimeMemory$createMap() {
		// The handler returns HashMap because a redirect must match the return type of the
		// Maps.newHashMap() call it replaces.
		return CompactTagMaps.create();
	}

	/**
	 * The argument is the lazily transformed view of the entries, so each child's copy runs once,
	 * while its values are read into the new map.
	 */
	@Redirect(method = {"copy()Lnet/minecraft/nbt/CompoundTag;", "m_6426_()Lnet/minecraft/nbt/CompoundTag;"},
			at = @At(value = "INVOKE", target = "Lcom/google/common/collect/Maps;newHashMap(Ljava/util/Map;)Ljava/util/HashMap;"),
			remap = false,
			require = 1,
			allow = 1)
	private static HashMap<String, Tag> runtimeMemory$copyMap(Map<String, Tag> copied) {
		// If more than one matching call were found in copy(), require and allow of 1 would make
		// loading fail.
		return CompactTagMaps.copyTransformed(copied);
	}
}
