/*
 * Redirects the Maps.newHashMap() call inside the compound tag type's load method, so every
 * decoded compound tag gets a map from CompactTagMaps.create().
 */
package dev.runtimememory.mixin;

import dev.runtimememory.CompactTagMaps;

import java.util.HashMap;

import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * CompoundTag.TYPE is the anonymous CompoundTag$1; the map it fills while loading a tag starts
 * from CompactTagMaps.create().
 */
@Mixin(targets = "net.minecraft.nbt.CompoundTag$1", remap = false)
public abstract class CompoundTagLoadMixin {
	/**
	 * Both method names are listed so the redirect matches whichever name the loaded class uses.
	 * require and allow of 1 demand exactly one redirected call.
	 */
	@Redirect(method = {
			"load(Ljava/io/DataInput;ILnet/minecraft/nbt/NbtAccounter;)Lnet/minecraft/nbt/CompoundTag;",
			"m_7300_(Ljava/io/DataInput;ILnet/minecraft/nbt/NbtAccounter;)Lnet/minecraft/nbt/CompoundTag;"
	},
			at = @At(value = "INVOKE", target = "Lcom/google/common/collect/Maps;newHashMap()Ljava/util/HashMap;"),
			remap = false,
			require = 1,
			allow = 1)
	private static HashMap<String, Tag> runtimeMemory$loadMap() {
		return CompactTagMaps.create();
	}
}
