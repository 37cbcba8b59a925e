/*
 * Swaps the results of three Climate.Parameter span factories for the instance
 * ClimateParameterPool.canonicalize returns, but only while ClimateParameterPool.ENABLED is set.
 * The three factories build a span from two floats, from two parameters, or as the union with
 * another parameter. Every hook runs at return, so the original object is always built first. The
 * returned value is replaced only when the pool yields a different instance. Each injection sets
 * require and allow to 1, so exactly one of its two listed method names must be present.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ClimateParameterPool;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Climate.Parameter.class, remap = false)
public abstract class ClimateParameterMixin {
	@Inject(method = {"span(FF)Lnet/minecraft/world/level/biome/Climate$Parameter;", "m_186822_(FF)Lnet/minecraft/world/level/biome/Climate$Parameter;"},
			at = @At("RETURN"),
			cancellable = true,
			remap = false,
			require = 1,
			allow = 1)
	private static void runtimeMemory$shareFloatSpan(float min, float max, CallbackInfoReturnable<Climate.Parameter> result) {
		// With the pool disabled the method's own result is returned untouched.
		if (!ClimateParameterPool.ENABLED) return;
		Climate.Parameter original = result.getReturnValue();
		Climate.Parameter shared = ClimateParameterPool.canonicalize(original);
		// Identity comparison: the same object coming back from the pool means nothing to replace.
		if (shared != original) result.setReturnValue(shared);
	}

	@Inject(method = {
			"span(Lnet/minecraft/world/level/biome/Climate$Parameter;Lnet/minecraft/world/level/biome/Climate$Parameter;)Lnet/minecraft/world/level/biome/Climate$Parameter;",
			"m_186829_(Lnet/minecraft/world/level/biome/Climate$Parameter;Lnet/minecraft/world/level/biome/Climate$Parameter;)Lnet/minecraft/world/level/biome/Climate$Parameter;"
	},
			at = @At("RETURN"),
			cancellable = true,
			remap = false,
			require = 1,
			allow = 1)
	private static void runtimeMemory$shareStaticSpan(Climate.Parameter min, Climate.Parameter max, CallbackInfoReturnable<Climate.Parameter> result) {
		if (!ClimateParameterPool.ENABLED) return;
		Climate.Parameter original = result.getReturnValue();
		Climate.Parameter shared = ClimateParameterPool.canonicalize(original);
		if (shared != original) result.setReturnValue(shared);
	}

	@Inject(method = {"span(Lnet/minecraft/world/level/biome/Climate$Parameter;)Lnet/minecraft/world/level/biome/Climate$Parameter;", "m_186836_(Lnet/minecraft/world/level/biome/Climate$Parameter;)Lnet/minecraft/world/level/biome/Climate$Parameter;"},
			at = @At("RETURN"),
			cancellable = true,
			remap = false,
			require = 1,
			allow = 1)
	private void runtimeMemory$shareUnion(Climate.Parameter other, CallbackInfoReturnable<Climate.Parameter> result) {
		// A null argument, like a disabled pool, leaves whatever the original union returned in
		// place.
		if (other == null || !ClimateParameterPool.ENABLED) return;
		Climate.Parameter original = result.getReturnValue();
		Climate.Parameter shared = ClimateParameterPool.canonicalize(original);
		if (shared != original) result.setReturnValue(shared);
	}
}
