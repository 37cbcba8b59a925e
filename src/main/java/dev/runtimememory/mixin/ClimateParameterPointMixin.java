/*
 * Mixin into Climate.ParameterPoint. When a constructor finishes, each of its six
 * Climate.Parameter fields is replaced by whatever ClimateParameterPool.canonicalize returns for
 * the value the constructor stored. All six fields go through the same call, one after another, in
 * one handler.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ClimateParameterPool;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the pooled instances in the six interval fields of a new ParameterPoint. Only the point's
 * own fields are reassigned, so the caller's objects stay as they were; null fields stay null and
 * the offset is never touched.
 */
@Mixin(value = Climate.ParameterPoint.class, remap = false)
public abstract class ClimateParameterPointMixin {
	@Shadow @Final @Mutable private Climate.Parameter f_186863_;
	@Shadow @Final @Mutable private Climate.Parameter f_186864_;
	@Shadow @Final @Mutable private Climate.Parameter f_186865_;
	@Shadow @Final @Mutable private Climate.Parameter f_186866_;
	@Shadow @Final @Mutable private Climate.Parameter f_186867_;
	@Shadow @Final @Mutable private Climate.Parameter f_186868_;

	/**
	 * At RETURN the constructor has already stored its arguments, so the pool sees the final
	 * values. require and allow of 1 make loading fail unless exactly one injection point matches.
	 */
	@Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
	private void runtimeMemory$sharePointFields(CallbackInfo info) {
		f_186863_ = ClimateParameterPool.canonicalize(f_186863_);
		f_186864_ = ClimateParameterPool.canonicalize(f_186864_);
		f_186865_ = ClimateParameterPool.canonicalize(f_186865_);
		f_186866_ = ClimateParameterPool.canonicalize(f_186866_);
		f_186867_ = ClimateParameterPool.canonicalize(f_186867_);
		f_186868_ = ClimateParameterPool.canonicalize(f_186868_);
	}
}
