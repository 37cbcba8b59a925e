/*
 * Redirects the tag copy made when JEI builds a NormalizedTypedItemStack, so the stored tag comes
 * from StoredTagPool.copyForStorage instead of the class's own copyTag. The @Pseudo marker lets
 * the mixin load even when the JEI class is absent.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.StoredTagPool;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "mezz.jei.common.ingredients.itemStacks.NormalizedTypedItemStack",
        remap = false)
public abstract class NormalizedTypedItemStackMixin {

    @Redirect(method = "<init>", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lmezz/jei/common/ingredients/itemStacks/NormalizedTypedItemStack;"
                    + "copyTag(Lnet/minecraft/nbt/CompoundTag;)"
                    + "Lnet/minecraft/nbt/CompoundTag;"))
    private CompoundTag runtimeMemory$shareStoredTag(CompoundTag source) {
        return StoredTagPool.copyForStorage(source);
    }
}
