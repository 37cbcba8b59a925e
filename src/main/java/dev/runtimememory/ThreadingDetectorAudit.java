/*
 * When the runtimememory.auditThreadingDetectorLocks property is set, compares the loaded
 * ThreadingDetector with a copy defined from its raw class-file bytes in a separate loader, and
 * throws IllegalStateException on any difference. Detector reflects over either class: it turns
 * lock and unlock calls into returned throwables and reads the semaphore, lock and failed-thread
 * fields. basic, publicationRace and contention each run one scenario on a fresh instance of the
 * given class and return a comparable result, so each scenario runs against both classes.
 * Reflection, I/O and interrupt failures are wrapped, and every worker thread is a daemon bounded
 * by join.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.ReportedException;
import net.minecraft.util.ThreadingDetector;

public final class ThreadingDetectorAudit {
	private ThreadingDetectorAudit() {}

	public static void verify() {
		if (!Boolean.getBoolean("runtimememory.auditThreadingDetectorLocks")) return;
		try {
			Class<?> original = originalClass();
			var base = new Detector(ThreadingDetector.class);
			boolean active = ThreadingDetectorPatchGuard.isActive();
			// With ThreadingDetectorPatchGuard active, a plain instance must start with both
			// semaphore and lock null; when the guard is inactive, they must not both be null.
			require((base.semaphore() == null && base.traceLock() == null) == active, "exact base constructor deferral/guard");
			var subclass = new Subclass();
			// Subclasses never defer, matching ThreadingDetectorLockFactory's exact-class test.
			require(new Detector(subclass).semaphore() != null && new Detector(subclass).traceLock() != null,
				"subclass constructor remains eager");
			require(Arrays.equals(basic(original), basic(ThreadingDetector.class)), "original balanced/unbalanced/cross-thread release results");
			require(publicationRace(original) == publicationRace(ThreadingDetector.class), "concurrent first use publishes one original pair");
			require(contention(original, false).equals(contention(ThreadingDetector.class, false)), "original contender exception and shared report identity");
			require(contention(original, true).equals(contention(ThreadingDetector.class, true)), "original interrupted contender behavior");
			LogUtils.getLogger().info("Runtime Memory threading detector audit passed against isolated original Minecraft bytecode: constructor/subclass, balanced/unbalanced release, cross-thread release, 8-thread initialization, contender/shared exception, interruption; active={}", active);
		} catch (ReflectiveOperationException | IOException | InterruptedException exception) {
			// Restores the interrupt flag cleared by the caught exception before wrapping it.
			if (exception instanceof InterruptedException) Thread.currentThread().interrupt();
			throw new IllegalStateException("Cannot audit original Minecraft threading detector", exception);
		}
	}

	private static int[] basic(Class<?> type) throws ReflectiveOperationException, InterruptedException {
		var detector = new Detector(type);
		// Two unlocks with no lock must not throw; the permit counts recorded after each phase
		// capture how extra releases accumulate.
		require(detector.release() == null && detector.release() == null, "original unlock without acquire");
		int overReleased = detector.semaphore().availablePermits();
		require(detector.acquire() == null && detector.acquire() == null && detector.acquire() == null,
			"over-released permits remain available");
		int consumed = detector.semaphore().availablePermits();
		detector.release();
		detector.release();
		detector.release();
		int reset = detector.semaphore().availablePermits();

		var crossThread = new Detector(type);
		require(crossThread.acquire() == null, "first acquire");
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// Unlocking from a thread other than the one that locked must be accepted without an
		// exception.
		Thread releaser = new Thread(() -> failure.set(crossThread.release()), "Runtime Memory audit cross-thread release");
		releaser.setDaemon(true);
		releaser.start();
		join(releaser);
		require(failure.get() == null, "cross-thread release retains original acceptance");
		int crossThreadPermits = crossThread.semaphore().availablePermits();
		require(crossThread.release() == null, "additional unlock preserves original over-release");
		// These five permit counts are compared element by element with the other class's.
		return new int[] {overReleased, consumed, reset, crossThreadPermits, crossThread.semaphore().availablePermits()};
	}

	private static int publicationRace(Class<?> type) throws ReflectiveOperationException, InterruptedException {
		var detector = new Detector(type);
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// ready ensures all eight workers are waiting before start releases them together, so
		// their first unlocks race on an untouched instance.
		CountDownLatch ready = new CountDownLatch(8);
		CountDownLatch start = new CountDownLatch(1);
		Thread[] workers = new Thread[8];
		for (int index = 0; index < workers.length; index++) {
			workers[index] = new Thread(() -> {
				ready.countDown();
				try {
					start.await();
				} catch (InterruptedException interruption) {
					Thread.currentThread().interrupt();
					failure.compareAndSet(null, interruption);
					return;
				}
				Throwable thrown = detector.release();
				if (thrown != null) failure.compareAndSet(null, thrown);
			}, "Runtime Memory audit concurrent first unlock " + index);
		}
		for (var worker : workers) {
			worker.setDaemon(true);
			worker.start();
		}
		ready.await();
		start.countDown();
		for (var worker : workers) join(worker);
		require(failure.get() == null, "concurrent first unlock result");
		require(detector.semaphore().getClass() == Semaphore.class && detector.traceLock().getClass() == ReentrantLock.class,
			"exact original synchronization classes");
		// The eight releases must all add to one semaphore to reach nine; a semaphore replaced
		// during the race would drop earlier releases and leave fewer.
		require(detector.semaphore().availablePermits() == 9, "no initialization replaces an already used semaphore");
		return detector.semaphore().availablePermits();
	}

	private static Contention contention(Class<?> type, boolean interrupted) throws ReflectiveOperationException, InterruptedException {
		var detector = new Detector(type);
		require(detector.acquire() == null, "contention fixture owner acquired");
		AtomicReference<Throwable> contenderFailure = new AtomicReference<>();
		AtomicReference<Boolean> contenderInterrupted = new AtomicReference<>(false);
		Thread contender = new Thread(() -> {
			contenderFailure.set(detector.acquire());
			contenderInterrupted.set(Thread.currentThread().isInterrupted());
		}, "Runtime Memory audit contender");
		contender.setDaemon(true);
		contender.start();
		Throwable ownerFailure;
		try {
			// Polls up to 1000 times at 1 ms intervals until the contender appears in the
			// failed-thread field, so the owner unlocks only after the contender has failed to
			// acquire.
			for (int i = 0; i < 1000 && detector.failedThread() != contender; i++) Thread.sleep(1);
			require(detector.failedThread() == contender, "original failed-to-acquire thread publication");
			// In interrupted mode the contender is interrupted and must finish before the owner
			// unlocks.
			if (interrupted) {
				contender.interrupt();
				join(contender);
			}
			ownerFailure = detector.release();
			join(contender);
		} finally {
			if (contender.isAlive()) {
				contender.interrupt();
				join(contender);
			}
		}
		Throwable contenderThrown = contenderFailure.get();
		require(ownerFailure instanceof ReportedException, "owner retains original ReportedException");
		require(contenderThrown != null, "contender throws original exception");
		// When interrupted, the contender throws NullPointerException and keeps its interrupt
		// flag; otherwise it must receive the very same exception object as the owner.
		if (interrupted) require(contenderThrown instanceof NullPointerException && contenderInterrupted.get(), "interruption retains original null-report throw and interrupt flag");
		else require(contenderThrown == ownerFailure && !contenderInterrupted.get(), "both threads receive the same report");
		// The class names, same-report flag, interrupt state and permits form a record whose
		// equals compares every component with the other class's run.
		return new Contention(ownerFailure.getClass().getName(), contenderThrown.getClass().getName(),
			contenderThrown == ownerFailure, contenderInterrupted.get(), detector.semaphore().availablePermits());
	}

	private static void join(Thread thread) throws InterruptedException {
		// Waits at most 2000 ms, then fails the audit if the thread is still running.
		thread.join(2000);
		require(!thread.isAlive(), "bounded audit thread completion: " + thread.getName());
	}

	private static Class<?> originalClass() throws IOException {
		String resource = "net/minecraft/util/ThreadingDetector.class";
		try (InputStream input = ThreadingDetector.class.getClassLoader().getResourceAsStream(resource)) {
			if (input == null) throw new IOException("Original ThreadingDetector resource missing");
			// The bytes come from the loader that loaded ThreadingDetector; defining them in a
			// child loader yields a distinct class under the same name.
			return new OriginalLoader(ThreadingDetector.class.getClassLoader()).define(input.readAllBytes());
		}
	}

	private record Contention(String ownerType, String contenderType, boolean sameReport, boolean interrupted, int permits) {}

	/**
	 * Exposes defineClass; parent delegation still resolves the other classes the copied bytes
	 * reference.
	 */
	private static final class OriginalLoader extends ClassLoader {
		private OriginalLoader(ClassLoader parent) {
			super(parent);
		}

		private Class<?> define(byte[] bytes) {
			return defineClass("net.minecraft.util.ThreadingDetector", bytes, 0, bytes.length);
		}
	}

	private static final class Subclass extends ThreadingDetector {
		private Subclass() {
			super("Runtime Memory audit subclass");
		}
	}

	private static final class Detector {
		private final Object value;
		private final Method acquire;
		private final Method release;
		private final Field semaphore;
		private final Field traceLock;
		private final Field failedThread;

		private Detector(Class<?> type) throws ReflectiveOperationException {
			this(type.getConstructor(String.class).newInstance("Runtime Memory audit detector"));
		}

		private Detector(Object value) throws ReflectiveOperationException {
			this.value = value;
			// Subclass inherits its fields and methods, and getDeclaredFields sees only fields
			// declared on the class itself, so lookups use ThreadingDetector.class.
			Class<?> type = value instanceof Subclass ? ThreadingDetector.class : value.getClass();
			acquire = method(type, "checkAndLock", "m_199416_");
			release = method(type, "checkAndUnlock", "m_199422_");
			semaphore = field(type, Semaphore.class);
			traceLock = field(type, Lock.class);
			failedThread = field(type, Thread.class);
		}

		private Throwable acquire() {
			return call(acquire);
		}

		private Throwable release() {
			return call(release);
		}

		/**
		 * Returns the exception thrown by the target, or null on a normal return; access failures
		 * are rethrown as IllegalStateException.
		 */
		private Throwable call(Method method) {
			try {
				method.invoke(value);
				return null;
			} catch (InvocationTargetException invocation) {
				return invocation.getCause();
			} catch (IllegalAccessException exception) {
				throw new IllegalStateException(exception);
			}
		}

		private Semaphore semaphore() throws IllegalAccessException {
			return (Semaphore) semaphore.get(value);
		}

		private Lock traceLock() throws IllegalAccessException {
			return (Lock) traceLock.get(value);
		}

		private Thread failedThread() throws IllegalAccessException {
			return (Thread) failedThread.get(value);
		}
	}

	/**
	 * Tries the first public no-arg name, then the second; if neither exists, the second lookup's
	 * NoSuchMethodException propagates.
	 */
	private static Method method(Class<?> owner, String official, String srg) throws NoSuchMethodException {
		try {
			return owner.getMethod(official);
		} catch (NoSuchMethodException absent) {
			return owner.getMethod(srg);
		}
	}

	/**
	 * Returns the first declared field, in getDeclaredFields order, whose type is exactly the
	 * given type, after making it accessible.
	 */
	private static Field field(Class<?> owner, Class<?> type) throws NoSuchFieldException {
		for (var field : owner.getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				return field;
			}
		}
		throw new NoSuchFieldException(owner.getName() + "." + type.getName());
	}

	private static void require(boolean condition, String contract) {
		if (!condition) throw new IllegalStateException("Threading detector audit failed: " + contract);
	}
}
