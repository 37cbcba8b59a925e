/*
 * Lets the Falling Leaves client's registerReloadListeners run its body at most once per event
 * object. The TAIL hook remembers the event after a completed run, and the HEAD hook cancels any
 * later call that receives that same instance. @Pseudo allows loading when the target class is
 * absent. Setting runtimememory.singleLeafLoader to exactly false disables the skipping, and
 * runtimememory.auditLeafLoader enables log lines.
 */
package dev.runtimememory.mixin;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;

import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.cheaterpaul.fallingleaves.init.ClientMod", remap = false)
public abstract class FallingLeavesClientMixin {
	@Unique
	private static final boolean runtimeMemory$singleLeafLoader =
			!"false".equals(System.getProperty("runtimememory.singleLeafLoader"));

	/**
	 * Held weakly so the remembered event can be collected.
	 */
	@Unique
	private static WeakReference<Object> runtimeMemory$completedRegistration = new WeakReference<>(null);

	@Inject(method = "registerReloadListeners",
			at = @At("HEAD"),
			cancellable = true,
			remap = false)
	private static void runtimeMemory$skipRepeatedRegistration(RegisterClientReloadListenersEvent event,
	                                                           CallbackInfo ci) {
		// Matches by identity only; a different event object always runs the registration again.
		if (runtimeMemory$singleLeafLoader && runtimeMemory$completedRegistration.get() == event) {
			if (Boolean.getBoolean("runtimememory.auditLeafLoader")) {
				LogUtils.getLogger().info("Runtime Memory leaves audit: skipped duplicate listener registration");
			}
			ci.cancel();
		}
	}

	@Inject(method = "registerReloadListeners",
			at = @At("TAIL"),
			remap = false)
	private static void runtimeMemory$rememberSuccessfulRegistration(RegisterClientReloadListenersEvent event,
	                                                                  CallbackInfo ci) {
		if (runtimeMemory$singleLeafLoader) {
			// Recorded only at TAIL, so a run that threw before finishing is not remembered and a
			// retry with the same event still executes.
			runtimeMemory$completedRegistration = new WeakReference<>(event);
		}
		if (Boolean.getBoolean("runtimememory.auditLeafLoader")) {
			LogUtils.getLogger().info("Runtime Memory leaves audit: registered leaf and setting loaders");
		}
	}
}
