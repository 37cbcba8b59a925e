/*
 * Drives the xaero map ConsistentBitArray class through reflection and throws an AssertionError on
 * the first property that does not hold. For each tested bit width it checks several things:
 * values round-trip through set and get, a blank array stays zero while another array is written,
 * exposed or supplied storage keeps its identity, and write emits the backing longs in order. A
 * write one past the end must also fail. Reflection or I/O failures are rethrown as
 * IllegalStateException, and a success line logs how many checks ran.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

final class XaeroArrayAudit {
	private XaeroArrayAudit() {
	}

	static void verify() {
		try {
			Class<?> type = Class.forName("xaero.map.misc.ConsistentBitArray");

			Field data = type.getDeclaredField("data");
			data.setAccessible(true);
			Method get = type.getMethod("get", int.class);
			Method set = type.getMethod("set", int.class, int.class);
			Method getData = type.getMethod("getData");
			Method setData = type.getMethod("setData", long[].class);
			Method write = type.getMethod("write", DataOutputStream.class);

			// This is the expectation under test, read with a default of true: two freshly built
			// arrays of the same shape must start on the identical long[] when it is true, and on
			// distinct ones when false.
			boolean shared = Boolean.parseBoolean(System.getProperty("runtimememory.sharedXaeroZeros", "true"));
			int checks = 0;

			for (int bits : new int[]{1, 4, 9, 13, 31, 32}) {
				int size = 4096;
				// For example, bits 9 gives mask 511, so only the low 9 bits of a stored value
				// survive; bits 32 keeps them all.
				int mask = (int)((1L << bits) - 1);
				Object left = type.getConstructor(int.class, int.class).newInstance(bits, size);
				Object right = type.getConstructor(int.class, int.class).newInstance(bits, size);

				// Compares the identity test with the expectation, so the check passes only when
				// sharing matches the property in either direction.
				check(data.get(left) == data.get(right) == shared, "initial sharing");
				long[] initialData = (long[])data.get(left);
				// Writing zero into a fresh array must not swap in new storage, so the identity of
				// the starting array is compared afterwards.
				set.invoke(left, 0, 0);
				check(data.get(left) == initialData, "zero write retains storage");

				int[] expected = new int[size];
				// The seed is the bit width, so each width gets the same index and value sequence
				// on every run; repeated indexes overwrite, just as the array does.
				Random random = new Random(bits);
				for (int i = 0; i < 1000; i++) {
					int index = random.nextInt(size);
					int value = random.nextInt();
					set.invoke(left, index, value);
					expected[index] = value & mask;
				}

				for (int i = 0; i < size; i++) {
					check((int)get.invoke(left, i) == expected[i], "set/get roundtrip");
					// right is never written, so every slot must read 0 even when it started on
					// the same storage as left.
					check((int)get.invoke(right, i) == 0, "independent blank array");
					checks += 2;
				}

				// getData on a still-blank array must hand back one stable instance across calls.
				long[] lazy = (long[])getData.invoke(right);
				check(getData.invoke(right) == lazy, "stable exposed identity");

				Object imported = type.getConstructor(int.class, int.class).newInstance(bits, size);
				// Scribbling into the array exposed by right must not show up in a newly built
				// array of the same shape, which may start from shared zeros.
				lazy[0] = 7L;
				check((int)get.invoke(imported, 0) == 0, "exposed writes stay private");

				long[] external = new long[lazy.length];
				Object supplied = type.getConstructor(int.class, int.class, long[].class).newInstance(bits, size, external);
				check(getData.invoke(supplied) == external, "provided storage identity");
				setData.invoke(imported, external);
				check(getData.invoke(imported) == external, "setData storage identity");

				ByteArrayOutputStream actual = new ByteArrayOutputStream();
				write.invoke(left, new DataOutputStream(actual));
				ByteArrayOutputStream expectedBytes = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(expectedBytes);
				// The reference bytes are each backing long in order through writeLong, eight
				// big-endian bytes apiece.
				for (long value : (long[])getData.invoke(left)) {
					output.writeLong(value);
				}
				check(Arrays.equals(actual.toByteArray(), expectedBytes.toByteArray()), "serialized long format");

				try {
					// size is one past the last index; even a zero write there has to throw, and
					// reflection wraps that exception in InvocationTargetException.
					set.invoke(imported, size, 0);
					throw new AssertionError("Out-of-range zero write accepted");
				} catch (InvocationTargetException expectedFailure) {
					check(expectedFailure.getCause() instanceof ArrayIndexOutOfBoundsException, "bounds exception");
					checks += 8;
				}
			}

			LogUtils.getLogger()
					.info("Runtime Memory verified actual Xaero arrays: shared={}, assertions={}", shared, checks);
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException("Cannot audit Xaero array isolation", e);
		}
	}

	/**
	 * Throws the AssertionError named after the failed property, which ends the whole audit at
	 * that point.
	 */
	private static void check(boolean condition, String name) {
		if (!condition) {
			throw new AssertionError("Xaero array audit failed: " + name);
		}
	}
}
