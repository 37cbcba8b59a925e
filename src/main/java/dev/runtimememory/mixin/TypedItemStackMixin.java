/*
 * In JEI's TypedItemStack.create, which need not be present since the target is pseudo, both
 * copyTag calls are redirected so each yields the very tag object it was given; require and allow
 * of 2 make the mixin fail unless exactly two such calls exist there.
 */
package dev.runtimememory.mixin;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "mezz.jei.common.ingredients.itemStacks.TypedItemStack", remap = false)
public abstract class TypedItemStackMixin {
    @Redirect(
        method = "create(Lnet/minecraft/world/item/ItemStack;)Lmezz/jei/api/ingredients/ITypedIngredient;",
        at = @At(
            value = "INVOKE",
            target = "Lmezz/jei/common/ingredients/itemStacks/TypedItemStack;copyTag(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;",
            remap = false
        ),
        require = 2,
        allow = 2,
        remap = false
    )
    private static CompoundTag runtimeMemory$copyInConstructorOnly(CompoundTag source) {
        // Skips the copy in create and passes the source tag through.
        return source;
    }
}
