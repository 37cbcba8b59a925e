/*
 * Supplies a ThreadingDetector's semaphore and trace lock, or null to defer creating them when
 * ThreadingDetectorPatchGuard is active and the owner's class is exactly ThreadingDetector;
 * subclasses and a null owner always get real objects.
 */
package dev.runtimememory;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.util.ThreadingDetector;

public final class ThreadingDetectorLockFactory {
	private ThreadingDetectorLockFactory() {}

	public static Semaphore semaphore(Object owner, int permits) {
		return canDefer(owner) ? null : new Semaphore(permits);
	}

	public static ReentrantLock traceLock(Object owner) {
		return canDefer(owner) ? null : new ReentrantLock();
	}

	private static boolean canDefer(Object owner) {
		return ThreadingDetectorPatchGuard.isActive() && owner != null && owner.getClass() == ThreadingDetector.class;
	}
}
