/*
 * Postpones BufferBuilder's native memory. The constructor's MemoryTracker allocation is
 * redirected to record a DeferredNativeBuffer and leave buffer null, and reads of the buffer field
 * inside the listed methods are redirected to allocate on first use. Deferral happens only when
 * runtimememory.lazyNativeBuffers is not false, the size is positive and NativeBufferSafety.known
 * accepts this builder. The NativeBufferState methods report whether memory exists yet and its
 * actual or pending capacity.
 */
package dev.runtimememory.mixin;

import com.mojang.blaze3d.platform.MemoryTracker;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.runtimememory.DeferredNativeBuffer;
import dev.runtimememory.NativeBufferSafety;
import dev.runtimememory.NativeBufferState;

import java.nio.ByteBuffer;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BufferBuilder.class, remap = false, priority = 100)
public abstract class LazyNativeBufferMixin implements NativeBufferState {
	@Shadow(remap = false, aliases = "f_85648_")
	private ByteBuffer buffer;

	@Unique
	private DeferredNativeBuffer runtimeMemory$pendingNative;

	@Unique
	private static final boolean runtimeMemory$lazyNative =
			Boolean.parseBoolean(System.getProperty("runtimememory.lazyNativeBuffers", "true"));

	/**
	 * In group runtimeMemory$nativeConstructor with min and max 1, exactly one of this redirect
	 * and the next must match. Each has require 0, so whichever target spelling is absent does not
	 * fail on its own.
	 */
	@Redirect(method = "<init>",
			at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/MemoryTracker;create(I)Ljava/nio/ByteBuffer;"),
			remap = false,
			require = 0)
	@Group(name = "runtimeMemory$nativeConstructor", min = 1, max = 1)
	private ByteBuffer runtimeMemory$deferDev(int bytes) {
		return runtimeMemory$defer(bytes);
	}

	@Redirect(method = "<init>",
			at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/MemoryTracker;m_182527_(I)Ljava/nio/ByteBuffer;"),
			remap = false,
			require = 0)
	@Group(name = "runtimeMemory$nativeConstructor", min = 1, max = 1)
	private ByteBuffer runtimeMemory$deferRuntime(int bytes) {
		return runtimeMemory$defer(bytes);
	}

	/**
	 * Whatever is returned becomes the constructor's buffer value. Otherwise allocation is
	 * immediate, so a non-positive size or an unknown builder always gets real memory at
	 * construction.
	 */
	@Unique
	private ByteBuffer runtimeMemory$defer(int bytes) {
		// a null buffer is allocated on first read
		if (runtimeMemory$lazyNative
				&& bytes > 0
				&& NativeBufferSafety.known(this)) {
			runtimeMemory$pendingNative = new DeferredNativeBuffer(bytes);
			return null;
		}
		return MemoryTracker.m_182527_(bytes);
	}

	/**
	 * Both read redirects share group runtimeMemory$nativeReads, which demands exactly 17 matched
	 * field reads across the two field names combined.
	 */
	@Redirect(method = {
			"ensureCapacity",
			"m_85722_",
			"restoreSortState",
			"m_166775_",
			"begin",
			"m_166779_",
			"makeQuadSortingPoints",
			"m_166794_",
			"putByte",
			"m_5672_",
			"putShort",
			"m_5586_",
			"putFloat",
			"m_5832_",
			"endVertex",
			"m_5752_",
			"bufferSlice",
			"m_231169_",
			"putBulkData",
			"lambda$intConsumer$1",
			"m_231161_",
			"lambda$intConsumer$0",
			"m_231165_"
	},
			at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;buffer:Ljava/nio/ByteBuffer;"),
			remap = false,
			require = 0)
	@Group(name = "runtimeMemory$nativeReads", min = 17, max = 17)
	private ByteBuffer runtimeMemory$readDev(BufferBuilder owner) {
		return runtimeMemory$buffer();
	}

	@Redirect(method = {
			"ensureCapacity",
			"m_85722_",
			"restoreSortState",
			"m_166775_",
			"begin",
			"m_166779_",
			"makeQuadSortingPoints",
			"m_166794_",
			"putByte",
			"m_5672_",
			"putShort",
			"m_5586_",
			"putFloat",
			"m_5832_",
			"endVertex",
			"m_5752_",
			"bufferSlice",
			"m_231169_",
			"putBulkData",
			"lambda$intConsumer$1",
			"m_231161_",
			"lambda$intConsumer$0",
			"m_231165_"
	},
			at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;f_85648_:Ljava/nio/ByteBuffer;"),
			remap = false,
			require = 0)
	@Group(name = "runtimeMemory$nativeReads", min = 17, max = 17)
	private ByteBuffer runtimeMemory$readRuntime(BufferBuilder owner) {
		return runtimeMemory$buffer();
	}

	@Unique
	private ByteBuffer runtimeMemory$buffer() {
		// The field is read once into a local so the null test and the result agree, and the
		// common allocated case takes no lock.
		ByteBuffer current = buffer;
		return current != null ? current : runtimeMemory$allocate();
	}

	@Unique
	private synchronized ByteBuffer runtimeMemory$allocate() {
		if (buffer == null) {
			buffer = runtimeMemory$pendingNative.materialize(MemoryTracker::m_182527_);
			runtimeMemory$pendingNative = null;
		}
		return buffer;
	}

	@Override
	public boolean runtimeMemory$nativeAllocated() {
		return buffer != null;
	}

	@Override
	public int runtimeMemory$nativeCapacity() {
		// Before allocation this reports the deferred size, so callers see the same capacity
		// either way.
		return buffer != null ? buffer.capacity() : runtimeMemory$pendingNative.capacity();
	}
}
