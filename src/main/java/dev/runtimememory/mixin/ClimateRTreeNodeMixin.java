/*
 * After every Climate$RTree$Node constructor returns, passes that node's Climate.Parameter array
 * to ClimateParameterPool.compactNode.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ClimateParameterPool;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each new RTree node's parameterSpace array to the pool, which swaps its elements for the
 * shared instances in place. Leaves and subtrees both pass through this constructor.
 */
@Mixin(targets = "net.minecraft.world.level.biome.Climate$RTree$Node", remap = false)
public abstract class ClimateRTreeNodeMixin {
	@Shadow @Final protected Climate.Parameter[] f_186956_;

	/**
	 * At RETURN the array is already stored. Loading fails unless exactly one injection point
	 * matches.
	 */
	@Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
	private void runtimeMemory$compactParameterSpace(CallbackInfo info) {
		ClimateParameterPool.compactNode(f_186956_);
	}
}
