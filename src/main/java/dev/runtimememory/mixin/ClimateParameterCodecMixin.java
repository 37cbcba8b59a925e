/*
 * Routes each Climate.Parameter that the codec's decoding lambda wraps in DataResult.success
 * through ClimateParameterPool.canonicalize, so decoded intervals become the instance the pool
 * returns. This hook is not gated on ClimateParameterPool.ENABLED, and require and allow of 1 make
 * loading fail unless exactly one listed lambda name matches.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ClimateParameterPool;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = Climate.Parameter.class, remap = false)
public abstract class ClimateParameterCodecMixin {
	@ModifyArg(method = {
			"lambda$static$1(Ljava/lang/Float;Ljava/lang/Float;)Lcom/mojang/serialization/DataResult;",
			"m_274267_(Ljava/lang/Float;Ljava/lang/Float;)Lcom/mojang/serialization/DataResult;"
	},
			at = @At(value = "INVOKE", target = "Lcom/mojang/serialization/DataResult;success(Ljava/lang/Object;)Lcom/mojang/serialization/DataResult;"),
			index = 0,
			remap = false,
			require = 1,
			allow = 1)
	private static Object runtimeMemory$shareDecodedInterval(Object value) {
		// Anything other than a Parameter passes through unchanged.
		return value instanceof Climate.Parameter parameter ? ClimateParameterPool.canonicalize(parameter) : value;
	}
}
