/*
 * Passes every palette configuration returned by the two anonymous PalettedContainer strategy
 * classes through PaletteConfigurationPool.canonicalize, so callers receive whatever instance the
 * pool hands back for that configuration.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.PaletteConfigurationPool;

import net.minecraft.core.IdMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {
        "net.minecraft.world.level.chunk.PalettedContainer$Strategy$1",
        "net.minecraft.world.level.chunk.PalettedContainer$Strategy$2"
}, remap = false)
public abstract class PaletteStrategyConfigurationMixin {

    // Injected at RETURN so the original method has fully built its configuration before it is
    // canonicalized.
    @Inject(method = {
            "getConfiguration(Lnet/minecraft/core/IdMap;I)Lnet/minecraft/world/level/chunk/PalettedContainer$Configuration;",
            "m_183248_(Lnet/minecraft/core/IdMap;I)Lnet/minecraft/world/level/chunk/PalettedContainer$Configuration;"
    }, remap = false, require = 1, allow = 1, cancellable = true, at = @At("RETURN"))
    private void runtimeMemory$shareConfiguration(
            IdMap<?> ids,
            int bits,
            CallbackInfoReturnable<Object> result) {
        Object original = result.getReturnValue();
        Object shared = PaletteConfigurationPool.canonicalize(original);
        // The comparison is by identity: the return value is replaced only when the pool hands
        // back a different object, and is left untouched when the original is itself the pooled
        // instance.
        if (shared != original) {
            result.setReturnValue(shared);
        }
    }
}
