/*
 * Inside the JEI FullTypedItemStack constructor, replaces the call to its own copyTag with
 * StoredTagPool.copyForStorage. The source tag is handed straight to the pool, and copyTag itself
 * is not invoked there.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.StoredTagPool;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "mezz.jei.common.ingredients.itemStacks.FullTypedItemStack", remap = false)
public abstract class FullTypedItemStackMixin {
	@Redirect(method = "<init>",
			at = @At(value = "INVOKE",
					target = "Lmezz/jei/common/ingredients/itemStacks/FullTypedItemStack;copyTag(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;",
					remap = false),
			remap = false)
	private CompoundTag runtimeMemory$shareStoredTag(CompoundTag source) {
		return StoredTagPool.copyForStorage(source);
	}
}
