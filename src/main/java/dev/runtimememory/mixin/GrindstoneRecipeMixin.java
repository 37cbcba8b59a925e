/*
 * @Pseudo lets this mixin name the JEI grindstone recipe class even when it is absent at build
 * time. Three @ModifyVariable handlers, one per List argument of the three-list constructor, run
 * at HEAD. Each passes its argument to RecipeStackList.copyOf, and the constructor body then only
 * ever sees the returned lists.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.RecipeStackList;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Applied only when JEI is present. Each of the three display lists is replaced before the
 * constructor stores it, so the recipe keeps RecipeStackList snapshots instead of the caller's
 * lists.
 */
@Pseudo
@Mixin(targets = "mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe", remap = false)
public abstract class GrindstoneRecipeMixin {
    /**
     * One descriptor string is shared by all three handlers, so a change to the constructor
     * signature only has to be made here.
     */
    @Unique private static final String CONSTRUCTOR = "<init>(Ljava/util/List;Ljava/util/List;Ljava/util/List;)V";

    /**
     * ordinal picks among the List-typed arguments by position: 0 is the first, 1 the second and 2
     * the third. argsOnly keeps local variables out of that count.
     */
    @ModifyVariable(method = CONSTRUCTOR, at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false, require = 1, allow = 1)
    private static List<ItemStack> runtimeMemory$copyTopInputs(List<ItemStack> topInputs) {
        return RecipeStackList.copyOf(topInputs);
    }

    /**
     * Because of ordinal 1, this handler only receives the second List argument.
     */
    @ModifyVariable(method = CONSTRUCTOR, at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 1, allow = 1)
    private static List<ItemStack> runtimeMemory$copyBottomInputs(List<ItemStack> bottomInputs) {
        return RecipeStackList.copyOf(bottomInputs);
    }

    /**
     * Because of ordinal 2, this handler only receives the third List argument. Each handler must
     * match exactly once or loading fails.
     */
    @ModifyVariable(method = CONSTRUCTOR, at = @At("HEAD"), argsOnly = true, ordinal = 2, remap = false, require = 1, allow = 1)
    private static List<ItemStack> runtimeMemory$copyOutputs(List<ItemStack> outputs) {
        return RecipeStackList.copyOf(outputs);
    }
}
