/*
 * Passes JEI TypedItemStack's static LoadingCache CACHE to JeiExpiredCacheCleanup.attach. The hook
 * runs at the return of static initialization, so the field has already been assigned, and require
 * and allow of 1 demand exactly one match.
 */
package dev.runtimememory.mixin;

import com.google.common.cache.LoadingCache;

import dev.runtimememory.JeiExpiredCacheCleanup;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mezz.jei.common.ingredients.itemStacks.TypedItemStack", remap = false)
public abstract class JeiExpiredCacheMixin {
	@Shadow
	@Final
	private static LoadingCache<?, ?> CACHE;

	@Inject(method = "<clinit>",
			at = @At("RETURN"),
			remap = false,
			require = 1,
			allow = 1)
	private static void runtimeMemory$attachExpiryCleanup(CallbackInfo callback) {
		JeiExpiredCacheCleanup.attach(CACHE);
	}
}
