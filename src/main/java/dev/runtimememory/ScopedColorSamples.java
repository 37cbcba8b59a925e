/*
 * Memoizes the Vec3 results of Vec3.m_82501_ and Vec3.m_82542_ inside a per-thread scope opened by
 * sample or scoped, so identical inputs repeated during one CubicSampler.m_130038_ call return the
 * same Vec3 instance. Each thread keeps a stack of Scope objects in State. rgb and multiply use
 * only the innermost open scope, and compute directly when caching is off or no scope is open.
 * Leaving a scope empties its tables. With the audit property set, each cache hit is recomputed
 * and compared bit for bit until the first log line for that kind is written.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

public final class ScopedColorSamples {
	/**
	 * Read once at class load; the feature stays off unless the property is "true", ignoring case.
	 */
	private static final boolean ENABLED =
		Boolean.parseBoolean(System.getProperty("runtimememory.scopedColorSamples", "false"));
	private static final boolean AUDIT = Boolean.getBoolean("runtimememory.auditColorSamples");
	/**
	 * Table size per scope. rgb's slot formula keeps 6 bits, so this must stay 64, and multiply
	 * masks with SLOTS - 1, so it must be a power of two.
	 */
	private static final int SLOTS = 64;
	private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);
	/**
	 * Set by the first audit report of each kind for the whole JVM; after that, hits of that kind
	 * are no longer re-verified.
	 */
	private static final AtomicBoolean REPORTED_SKY = new AtomicBoolean();
	private static final AtomicBoolean REPORTED_FOG = new AtomicBoolean();

	private ScopedColorSamples() {}

	public static Vec3 sample(Vec3 pos, CubicSampler.Vec3Fetcher fetcher) {
		return ENABLED ? scoped(() -> CubicSampler.m_130038_(pos, fetcher)) : CubicSampler.m_130038_(pos, fetcher);
	}

	/**
	 * Runs work with a fresh innermost scope on this thread; nested calls stack deeper scopes,
	 * which are reused across calls. The inner finally always clears the scope and restores depth,
	 * even if the audit report throws, so a failing call cannot leave a stale scope open.
	 */
	static <T> T scoped(Supplier<T> work) {
		var state = STATE.get();
		var scope = state.enter();
		try {
			return work.get();
		} finally {
			try {
				if (AUDIT) report(scope);
			} finally {
				scope.clear();
				state.depth--;
			}
		}
	}

	public static Vec3 rgb(int rgb) {
		if (!ENABLED) return Vec3.m_82501_(rgb);
		var state = STATE.get();
		if (state.depth == 0) return Vec3.m_82501_(rgb);
		var scope = state.current();
		int key = rgb & 0xFFFFFF;
		// Multiplicative hash that keeps the top 6 bits, giving a slot from 0 to 63; key 0 maps to
		// slot 0. A collision simply overwrites the slot.
		int slot = (key * -1640531527) >>> 26;
		scope.rgbCalls++;

		// A slot counts as filled only by its value, because clear nulls the values but leaves the
		// old keys behind.
		if (scope.rgbValues[slot] != null && scope.rgbKeys[slot] == key) {
			scope.rgbHits++;
			if (AUDIT && !REPORTED_SKY.get()) verify(Vec3.m_82501_(rgb), scope.rgbValues[slot]);
			return scope.rgbValues[slot];
		}

		Vec3 value = Vec3.m_82501_(rgb);
		scope.rgbKeys[slot] = key;
		scope.rgbValues[slot] = value;
		return value;
	}

	public static Vec3 multiply(Vec3 color, double factorX, double factorY, double factorZ) {
		if (!ENABLED) return color.m_82542_(factorX, factorY, factorZ);
		var state = STATE.get();
		// Only exact Vec3 instances are cached; subclasses are always computed directly.
		if (state.depth == 0 || color.getClass() != Vec3.class) return color.m_82542_(factorX, factorY, factorZ);
		var scope = state.current();

		long keyX = Double.doubleToRawLongBits(color.f_82479_);
		long keyY = Double.doubleToRawLongBits(color.f_82480_);
		long keyZ = Double.doubleToRawLongBits(color.f_82481_);
		long factorBitsX = Double.doubleToRawLongBits(factorX);
		long factorBitsY = Double.doubleToRawLongBits(factorY);
		long factorBitsZ = Double.doubleToRawLongBits(factorZ);
		long mix = 31L * keyX + keyY;
		mix = 31L * mix + keyZ;
		mix = 31L * mix + factorBitsX;
		mix = 31L * mix + factorBitsY;
		mix = 31L * mix + factorBitsZ;
		// Folds the 64-bit hash of the six raw bit patterns and keeps its low 6 bits; slot 63 uses
		// keys 378 to 383 of the 384-entry array.
		int slot = ((int) (mix ^ (mix >>> 32))) & (SLOTS - 1);
		int base = slot * 6;
		long[] keys = scope.multiplyKeys;
		scope.multiplyCalls++;

		if (scope.multiplyValues[slot] != null && keys[base] == keyX && keys[base + 1] == keyY
			&& keys[base + 2] == keyZ && keys[base + 3] == factorBitsX && keys[base + 4] == factorBitsY
			&& keys[base + 5] == factorBitsZ) {
			scope.multiplyHits++;
			if (AUDIT && !REPORTED_FOG.get()) verify(color.m_82542_(factorX, factorY, factorZ), scope.multiplyValues[slot]);
			return scope.multiplyValues[slot];
		}

		Vec3 value = color.m_82542_(factorX, factorY, factorZ);
		keys[base] = keyX;
		keys[base + 1] = keyY;
		keys[base + 2] = keyZ;
		keys[base + 3] = factorBitsX;
		keys[base + 4] = factorBitsY;
		keys[base + 5] = factorBitsZ;
		scope.multiplyValues[slot] = value;
		return value;
	}

	private static void report(Scope scope) {
		if (scope.rgbHits > 0 && REPORTED_SKY.compareAndSet(false, true)) {
			LogUtils.getLogger().info("Runtime Memory scoped sky colors: calls={}, hits={}, raw-bits verified",
				scope.rgbCalls, scope.rgbHits);
		}
		if (scope.multiplyHits > 0 && REPORTED_FOG.compareAndSet(false, true)) {
			LogUtils.getLogger().info("Runtime Memory scoped fog colors: calls={}, hits={}, raw-bits verified",
				scope.multiplyCalls, scope.multiplyHits);
		}
	}

	private static void verify(Vec3 expected, Vec3 actual) {
		if (Double.doubleToRawLongBits(expected.f_82479_) != Double.doubleToRawLongBits(actual.f_82479_)
			|| Double.doubleToRawLongBits(expected.f_82480_) != Double.doubleToRawLongBits(actual.f_82480_)
			|| Double.doubleToRawLongBits(expected.f_82481_) != Double.doubleToRawLongBits(actual.f_82481_)) {
			throw new IllegalStateException("Runtime Memory scoped color differs from actual Vec3 calculation");
		}
	}

	private static final class State {
		private Scope[] scopes = {new Scope()};
		private int depth;

		private Scope enter() {
			if (depth == scopes.length) scopes = Arrays.copyOf(scopes, depth + 1);
			if (scopes[depth] == null) scopes[depth] = new Scope();
			return scopes[depth++];
		}

		private Scope current() {
			return scopes[depth - 1];
		}
	}

	private static final class Scope {
		private final int[] rgbKeys = new int[SLOTS];
		private final Vec3[] rgbValues = new Vec3[SLOTS];
		private final long[] multiplyKeys = new long[SLOTS * 6];
		private final Vec3[] multiplyValues = new Vec3[SLOTS];
		private long rgbCalls;
		private long rgbHits;
		private long multiplyCalls;
		private long multiplyHits;

		private void clear() {
			Arrays.fill(rgbValues, null);
			Arrays.fill(multiplyValues, null);
			multiplyHits = 0;
			multiplyCalls = 0;
			rgbHits = 0;
			rgbCalls = 0;
		}
	}
}
