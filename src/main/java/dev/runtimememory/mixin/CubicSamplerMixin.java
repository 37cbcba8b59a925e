/*
 * Replaces the whole body of CubicSampler.gaussianSampleVec3 with PrimitiveGaussianSampler.sample.
 * This happens unless the property runtimememory.primitiveCubicSampler is set to something other
 * than true, in which case the original sampling runs.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.PrimitiveGaussianSampler;

import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CubicSampler.class, remap = false)
public abstract class CubicSamplerMixin {
	/**
	 * Read once when the class initializes, so changing the property later has no effect.
	 */
	@Unique
	private static final boolean runtimeMemory$primitiveSampling =
			Boolean.parseBoolean(System.getProperty("runtimememory.primitiveCubicSampler", "true"));

	@Inject(method = {"gaussianSampleVec3", "m_130038_"},
			at = @At("HEAD"),
			cancellable = true,
			remap = false,
			require = 1,
			allow = 1)
	private static void runtimeMemory$sampleScalars(Vec3 position, CubicSampler.Vec3Fetcher fetcher,
	                                                CallbackInfoReturnable<Vec3> result) {
		if (runtimeMemory$primitiveSampling) {
			// Setting a return value in this cancellable HEAD hook skips the original method body.
			result.setReturnValue(PrimitiveGaussianSampler.sample(position, fetcher));
		}
	}
}
