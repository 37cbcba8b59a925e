/*
 * Lets ThreadingDetector work when its Semaphore and Lock fields are left null at construction.
 * After the constructor it records whether both exist. At the start of the lock and unlock checks
 * it creates any missing one, but only while ThreadingDetectorPatchGuard reports active. The
 * volatile flag makes later calls return at once.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ThreadingDetectorPatchGuard;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.util.ThreadingDetector;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ThreadingDetector.class, priority = 1, remap = false)
public abstract class LazyThreadingDetectorMixin {
	@Shadow(aliases = "f_199409_")
	@Mutable
	@Final
	private Semaphore lock;

	@Shadow(aliases = "f_199410_")
	@Mutable
	@Final
	private Lock stackTraceLock;

	@Unique
	private volatile boolean runtimeMemory$locksReady;

	@Unique
	private static final Object runtimeMemory$lockInitialization = new Object();

	@Inject(method = "<init>(Ljava/lang/String;)V",
			at = @At("RETURN"),
			remap = false,
			require = 1,
			allow = 1)
	private void runtimeMemory$publishEagerLocks(String name, CallbackInfo ignored) {
		// True only when both fields came out of the constructor non-null.
		runtimeMemory$locksReady = lock != null && stackTraceLock != null;
	}

	/**
	 * require and allow 2 mean exactly two injections across the four listed names.
	 */
	@Inject(method = {"checkAndLock()V", "m_199416_()V", "checkAndUnlock()V", "m_199422_()V"},
			at = @At("HEAD"),
			remap = false,
			require = 2,
			allow = 2)
	private void runtimeMemory$initializeOriginalLocks(CallbackInfo ignored) {
		// Inactive guard leaves null fields as they are.
		if (runtimeMemory$locksReady || !ThreadingDetectorPatchGuard.isActive()) return;
		// One static monitor guards every detector; the second flag check stops a waiting thread
		// from replacing locks another thread just created.
		synchronized (runtimeMemory$lockInitialization) {
			if (runtimeMemory$locksReady) return;
			if (lock == null) {
				lock = new Semaphore(1);
			}
			if (stackTraceLock == null) {
				stackTraceLock = new ReentrantLock();
			}
			runtimeMemory$locksReady = true;
		}
	}
}
