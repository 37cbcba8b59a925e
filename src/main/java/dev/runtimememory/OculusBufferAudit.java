/*
 * Runs an opt-in runtime audit that builds instances of the patched Oculus owner class by
 * reflection and checks them against a second instance that is materialized at once and serves as
 * the expected result. verify runs four checks in a fixed order: idle sizes and release,
 * concurrent materialization, rendered segment bytes, and a segment kept from the first run that
 * later runs re-check. All reflective access goes through the nested Api, and every assertion
 * passes through require, which counts it. Static counters and the retained segment persist
 * between calls until the third passing run or an outside call to finish releases them.
 */
package dev.runtimememory;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.renderer.RenderType;

/**
 * Opt-in Oculus-owner differential audit. A possibly pending owner is compared
 * against a materialized reference owner that acts as the contract oracle.
 * A retained segment is checked again on later resource-reload runs.
 */
public final class OculusBufferAudit {
    /**
     * Counts every require call across all runs, passing ones included, and is reported in the
     * pass message.
     */
    private static int checks;
    /**
     * Grows only when a whole run passes; the increment sits inside the pass message, so the first
     * pass prints runs=1.
     */
    private static int runs;
    /**
     * Owner and segment captured by the first verifyRetainedAcrossReload call; null before that
     * capture and after finish.
     */
    private static Retained retained;
    /**
     * Once finish sets this, verifyRetainedAcrossReload stops capturing, so retained stays null
     * for the rest of the process.
     */
    private static boolean retentionFinished;

    private OculusBufferAudit() {
    }

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case, so
     * the audit does nothing unless it is enabled explicitly.
     */
    public static void verify() {
        if (!Boolean.getBoolean("runtimememory.auditOculusBuffers")) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        try {
            Api api;
            // ClassNotFoundException is itself a ReflectiveOperationException, so it must be
            // caught here, ahead of the outer handler, for a missing Oculus to count as a skip
            // rather than a failure.
            try {
                api = new Api();
            } catch (ClassNotFoundException absent) {
                System.out.println("[Runtime Memory] Oculus buffer audit skipped: Oculus not installed");
                return;
            }
            boolean shaders = shaderPackInUse();
            // Optional cross-check: with the property set to "true" and no shader pack in use,
            // parseBoolean gives true against false and the audit fails.
            String expectedShaders = System.getProperty("runtimememory.auditOculusExpectedShaders");
            if (expectedShaders != null) {
                require(shaders == Boolean.parseBoolean(expectedShaders), "expected shader state");
            }
            // verifyRetainedAcrossReload runs last, so a capture happens only once the other three
            // checks have passed in that run.
            verifyIdleAndRelease(api);
            verifyConcurrentInitialization(api);
            verifyRendering(api);
            verifyRetainedAcrossReload(api);
            System.out.println("[Runtime Memory] Oculus buffer audit passed: runs=" + ++runs
                    + "; checks=" + checks + "; lazy=" + OculusOwnerPatchGuard.isActive()
                    + "; shaders=" + shaders
                    + "; raw bytes, sorting, transparency, strips, release and retained aliases");
            // The third passing run calls finish, which releases the retained owner and stops any
            // further capture.
            if (runs >= 3) {
                finish();
            }
        } catch (ReflectiveOperationException failure) {
            // Failed require calls already throw IllegalStateException and escape unwrapped; only
            // reflective lookup failures are wrapped here.
            throw new IllegalStateException("Cannot inspect installed Oculus contracts", failure);
        }
    }

    /**
     * Runs only when the new owner is still pending; four threads materialize the same owner
     * together, and each must get back the builder the owner's field holds.
     */
    private static void verifyConcurrentInitialization(Api api) throws ReflectiveOperationException {
        Object owner = api.owner();
        if (owner instanceof OculusLazyBufferState lazy && lazy.runtimeMemory$oculusPending()) {
            CountDownLatch start = new CountDownLatch(1);
            ConcurrentLinkedQueue<BufferBuilder> observed = new ConcurrentLinkedQueue<>();
            AtomicReference<Throwable> failure = new AtomicReference<>();
            Thread[] workers = new Thread[4];
            for (int index = 0; index < workers.length; index++) {
                workers[index] = new Thread(() -> {
                    try {
                        // Each worker blocks here until every thread has started, so the four
                        // materialize calls overlap as much as possible.
                        start.await();
                        observed.add(lazy.runtimeMemory$oculusMaterialize());
                    } catch (Throwable error) {
                        // Only the first failure is kept; later ones are dropped.
                        failure.compareAndSet(null, error);
                    }
                }, "runtime-memory-oculus-init-" + index);
                workers[index].start();
            }
            start.countDown();
            for (Thread worker : workers) {
                try {
                    // Waits at most 2000 ms per worker; a worker still running afterwards fails
                    // the check instead of stalling the render thread.
                    worker.join(2000L);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(interrupted);
                }
                require(!worker.isAlive(), "concurrent initialization completed");
            }
            if (failure.get() != null) {
                throw new IllegalStateException("Oculus concurrent initialization failed", failure.get());
            }
            // All four calls must have returned, and the owner must no longer report pending.
            require(observed.size() == workers.length && !lazy.runtimeMemory$oculusPending(),
                    "published initialization ready");
            BufferBuilder delegate = api.delegate(owner);
            for (BufferBuilder builder : observed) {
                require(builder == delegate, "one safely published delegate across threads");
            }
            api.free(owner);
        } else {
            // An owner that is not pending is still freed, so no path leaves it allocated.
            api.free(owner);
        }
    }

    /**
     * Releases the retained segment with m_231200_ before freeing its owner; a second call finds
     * retained null and only sets the flag again.
     */
    public static void finish() {
        if (retained != null) {
            retained.segment.m_231200_();
            retained.api.free(retained.owner);
            retained = null;
        }
        retentionFinished = true;
    }

    /**
     * The reference owner is materialized right away and acts as the eager oracle; the actual
     * owner is left exactly as its constructor made it.
     */
    private static void verifyIdleAndRelease(Api api) throws ReflectiveOperationException {
        Object actual = api.owner();
        Object reference = api.owner();
        if (reference instanceof OculusLazyBufferState lazyReference) {
            lazyReference.runtimeMemory$oculusMaterialize();
        }
        boolean pending = actual instanceof OculusLazyBufferState lazyActual
                && lazyActual.runtimeMemory$oculusPending();
        // Pending must match the guard: while OculusOwnerPatchGuard is active, the factory hands
        // the constructor null, so a fresh owner stays pending.
        require(pending == OculusOwnerPatchGuard.isActive(), "constructor pending gate");
        // Sizes are logical: a pending owner must report the same allocated size, INITIAL_CAPACITY,
        // and zero used bytes as the materialized reference.
        require(api.allocated(actual) == api.allocated(reference)
                        && api.allocated(actual) == OculusOwnerConstructorTransform.INITIAL_CAPACITY,
                "logical initial capacity");
        require(api.used(actual) == 0 && api.used(reference) == 0, "logical initial used size");
        // A null transparency group is passed on purpose: a pending owner must answer both queries
        // with an empty list.
        require(api.segments(actual).isEmpty() && api.filtered(actual, null).isEmpty(),
                "pending empty segment queries");
        // Checks that the size and segment queries above did not materialize the owner.
        require(!(actual instanceof OculusLazyBufferState lazyDiagnostic)
                        || lazyDiagnostic.runtimeMemory$oculusPending() == pending,
                "diagnostics do not materialize");
        api.free(actual);
        api.free(reference);
        // Read after a free, so even a pending owner must hold a builder object at this point.
        BufferBuilder released = api.delegate(actual);
        require(released != null, "release preserves an inner builder object");
        // Freeing a second time must be a no-op with respect to the delegate object.
        api.free(actual);
        api.free(reference);
        require(api.delegate(actual) == released, "repeated free does not replace delegate");
        // failure reduces each thrown exception to class name and message, so the released actual
        // owner must fail exactly as the released reference does; a call that does not throw makes
        // failure throw and ends the audit.
        require(failure(() -> api.allocated(actual)).equals(failure(() -> api.allocated(reference))),
                "released capacity failure");
        require(failure(() -> api.used(actual)).equals(failure(() -> api.used(reference))),
                "released position failure");
        require(failure(() -> api.consumer(actual, RenderType.m_110451_()))
                        .equals(failure(() -> api.consumer(reference, RenderType.m_110451_()))),
                "use-after-free failure contract");
        require(api.delegate(actual) == released, "use-after-free does not resurrect delegate");
    }

    /**
     * Writes the same vertices into both owners and compares the resulting segments byte for byte;
     * every rendered buffer is collected in release so the finally block can process it.
     */
    private static void verifyRendering(Api api) throws ReflectiveOperationException {
        Object actual = api.owner();
        Object reference = api.owner();
        if (reference instanceof OculusLazyBufferState lazyReference) {
            lazyReference.runtimeMemory$oculusMaterialize();
        }
        List<BufferBuilder.RenderedBuffer> release = new ArrayList<>();
        try {
            VertexConsumer actualSolid = api.consumer(actual, RenderType.m_110451_());
            VertexConsumer referenceSolid = api.consumer(reference, RenderType.m_110451_());
            // field.get on a null builder would throw, so each consumer request above must already
            // have produced a delegate; zeroing both before any write lets bytes that are never
            // written compare equal.
            zeroFreshBuffer(api.delegate(actual));
            zeroFreshBuffer(api.delegate(reference));
            emit(actualSolid, 8);
            emit(referenceSolid, 8);
            BufferBuilder delegate = api.delegate(actual);
            // Switching render type closes the solid segment, which gives the two segments
            // required below.
            emit(api.consumer(actual, RenderType.m_110466_()), 8);
            emit(api.consumer(reference, RenderType.m_110466_()), 8);
            List<?> first = api.segments(actual);
            List<?> firstReference = api.segments(reference);
            compare(first, firstReference, release);
            require(first.size() == 2, "render type transition creates two segments");
            require(rendered(first.get(1)).m_231197_().remaining() > 0, "translucent quad sorting produces index data");
            // The first segment is snapshotted so later writes can be checked not to overwrite its
            // published bytes.
            BufferBuilder.RenderedBuffer retainedSlice = rendered(first.get(0));
            byte[] before = bytes(retainedSlice.m_231196_());

            // A strip render type named for this audit: format f_85815_, TRIANGLE_STRIP mode and
            // buffer size 256.
            RenderType strip = RenderType.m_173215_("runtime_memory_oculus_audit_strip",
                    DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLE_STRIP, 256, false, false,
                    RenderType.CompositeState.m_110628_().m_110691_(false));
            // The same strip type twice per owner yields one segment of two 4-vertex batches;
            // f_85734_ must then exceed the 8 vertices emitted.
            emit(api.consumer(actual, strip), 4);
            emit(api.consumer(reference, strip), 4);
            emit(api.consumer(actual, strip), 4);
            emit(api.consumer(reference, strip), 4);
            List<?> stripSegments = api.segments(actual);
            List<?> referenceStripSegments = api.segments(reference);
            compare(stripSegments, referenceStripSegments, release);
            require(stripSegments.size() == 1
                            && rendered(stripSegments.get(0)).m_231198_().f_85734_() > 8,
                    "triangle strip boundary duplicates vertices");
            require(api.delegate(actual) == delegate, "used delegate identity remains fixed");
            require(Arrays.equals(before, bytes(retainedSlice.m_231196_())),
                    "published slice survives later strip writes");

            emit(api.consumer(actual, RenderType.m_110451_()), 8);
            emit(api.consumer(reference, RenderType.m_110451_()), 8);
            emit(api.consumer(actual, RenderType.m_110466_()), 8);
            emit(api.consumer(reference, RenderType.m_110466_()), 8);
            // Writes a new solid and translucent pair, then drains it per transparency group;
            // after both groups nothing may remain.
            Object solidGroup = transparency(RenderType.m_110451_());
            Object translucentGroup = transparency(RenderType.m_110466_());
            compare(api.filtered(actual, solidGroup), api.filtered(reference, solidGroup), release);
            compare(api.filtered(actual, translucentGroup), api.filtered(reference, translucentGroup), release);
            require(api.segments(actual).isEmpty() && api.segments(reference).isEmpty(),
                    "transparency groups drained");
        } finally {
            // Runs even when a require fails, so every collected rendered buffer gets m_231200_
            // and both owners are freed.
            for (BufferBuilder.RenderedBuffer segment : release) {
                segment.m_231200_();
            }
            api.free(actual);
            api.free(reference);
        }
    }

    /**
     * The first call captures an owner and its solid segment; later calls, made after resource
     * reloads, require the same delegate object and unchanged bytes, using the Api stored with the
     * capture.
     */
    private static void verifyRetainedAcrossReload(Api api) throws ReflectiveOperationException {
        if (retained != null) {
            require(retained.api.delegate(retained.owner) == retained.delegate,
                    "delegate identity across resource reload");
            require(Arrays.equals(retained.bytes, bytes(retained.segment.m_231196_())),
                    "published bytes across resource reload");
        } else if (!retentionFinished) {
            Object owner = api.owner();
            emit(api.consumer(owner, RenderType.m_110451_()), 8);
            // The solid type is the only one written, so index 0 is its segment; the owner is not
            // freed here but later by finish.
            BufferBuilder.RenderedBuffer segment = rendered(api.segments(owner).get(0));
            retained = new Retained(api, owner, api.delegate(owner), segment, bytes(segment.m_231196_()));
        }
    }

    /**
     * Writes count vertices whose position comes from the index: vertex 5 gives (5&1, 5>>1, 5/4) =
     * (1, 2, 1), and the first colour component 31+vertex makes each vertex's bytes differ.
     */
    private static void emit(VertexConsumer consumer, int count) {
        for (int vertex = 0; vertex < count; vertex++) {
            consumer.m_5483_(vertex & 1, vertex >> 1, vertex / 4)
                    .m_6122_(31 + vertex, 97, 201, 255)
                    .m_7421_(0.25F, 0.75F)
                    .m_86008_(0)
                    .m_85969_(15728880)
                    .m_5601_(0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }
    }

    /**
     * Segments must pair up by index; both rendered buffers are added to release before any check,
     * so a failing pair is still processed in the finally block.
     */
    private static void compare(
            List<?> actual,
            List<?> reference,
            List<BufferBuilder.RenderedBuffer> release
    ) throws ReflectiveOperationException {
        require(actual.size() == reference.size(), "segment count");
        for (int index = 0; index < actual.size(); index++) {
            BufferBuilder.RenderedBuffer left = rendered(actual.get(index));
            BufferBuilder.RenderedBuffer right = rendered(reference.get(index));
            release.add(left);
            release.add(right);
            require(left.m_231198_().equals(right.m_231198_()), "segment draw state");
            // The value from f_85733_().m_86020_() is used only to report the mismatch's offset
            // within a vertex.
            compareBytes(
                    bytes(left.m_231196_()),
                    bytes(right.m_231196_()),
                    left.m_231198_().f_85733_().m_86020_(),
                    "segment raw vertex bytes"
            );
            require(Arrays.equals(bytes(left.m_231197_()), bytes(right.m_231197_())),
                    "sorted raw index bytes");
        }
    }

    private static BufferBuilder.RenderedBuffer rendered(Object segment)
            throws ReflectiveOperationException {
        // The method is looked up on each segment's runtime class, so any segment type with a
        // public renderedBuffer() works.
        return (BufferBuilder.RenderedBuffer) invoke(segment.getClass().getMethod("renderedBuffer"), segment);
    }

    private static Object transparency(RenderType type) throws ReflectiveOperationException {
        Class<?> holder = Class.forName("net.irisshaders.batchedentityrendering.impl.BlendingStateHolder");
        // The RenderType itself is the receiver, so its runtime class must implement
        // BlendingStateHolder; otherwise Method.invoke throws IllegalArgumentException.
        return invoke(holder.getMethod("getTransparencyType"), type);
    }

    private static boolean shaderPackInUse() throws ReflectiveOperationException {
        Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
        // getInstance is static, hence the null receiver.
        return (Boolean) invoke(api.getMethod("isShaderPackInUse"), invoke(api.getMethod("getInstance"), null));
    }

    private static byte[] bytes(ByteBuffer source) {
        // Copies from a duplicate, so the source keeps its position; only the bytes between
        // position and limit are copied.
        ByteBuffer copy = source.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    private static void zeroFreshBuffer(BufferBuilder builder) throws ReflectiveOperationException {
        Field field;
        try {
            // Falls back to the second field name when "buffer" is not declared.
            field = BufferBuilder.class.getDeclaredField("buffer");
        } catch (NoSuchFieldException runtime) {
            field = BufferBuilder.class.getDeclaredField("f_85648_");
        }
        field.setAccessible(true);
        ByteBuffer original = (ByteBuffer) field.get(builder);
        int position = original.position();
        int limit = original.limit();
        OculusAuditBuffers.zeroInitialCapacity(original);
        // Zeroing must leave position and limit as they were, or the following writes would land
        // elsewhere.
        require(original.position() == position && original.limit() == limit,
                "zero fixture preserves native buffer view state");
    }

    private static void compareBytes(byte[] actual, byte[] reference, int stride, String contract) {
        // Arrays.mismatch is -1 for equal arrays; otherwise, say mismatch 70 with stride 32, the
        // report gives offsetWithinVertex 6. The modulo runs only for a mismatch, so stride 0
        // throws only then.
        int mismatch = Arrays.mismatch(actual, reference);
        require(mismatch < 0,
                contract + "; firstMismatch=" + mismatch + "; stride=" + stride
                        + "; offsetWithinVertex=" + (mismatch < 0 ? -1 : mismatch % stride));
    }

    private static String failure(Runnable operation) {
        try {
            operation.run();
        } catch (RuntimeException expected) {
            return expected.getClass().getName() + ":" + expected.getMessage();
        }
        throw new IllegalStateException("Expected original released-buffer failure");
    }

    /**
     * Unwraps InvocationTargetException so callers, and failure above, see the target's own
     * RuntimeException or Error; checked causes are wrapped in IllegalStateException.
     */
    private static Object invoke(Method method, Object owner, Object... arguments) {
        try {
            return method.invoke(owner, arguments);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (failure.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(failure.getCause());
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static void require(boolean condition, String contract) {
        // Counted before the test, so passing checks add to the total too.
        checks++;
        if (!condition) {
            throw new IllegalStateException("Oculus buffer audit: " + contract);
        }
    }

    private record Retained(
            Api api,
            Object owner,
            BufferBuilder delegate,
            BufferBuilder.RenderedBuffer segment,
            byte[] bytes
    ) {
    }

    private static final class Api {
        /**
         * Field initializers run before the constructor body, so a missing owner class or
         * TransparencyType class throws ClassNotFoundException out of new Api().
         */
        private final Class<?> type = Class.forName(
                OculusOwnerConstructorTransform.TARGET.replace('/', '.')
        );
        private final Class<?> transparency = Class.forName(
                "net.irisshaders.batchedentityrendering.impl.TransparencyType"
        );
        private final Method consumer;
        private final Method segments;
        private final Method filtered;
        private final Method allocated;
        private final Method used;
        private final Method free;
        private final Field buffer;

        Api() throws ReflectiveOperationException {
            Method get;
            try {
                // Tries "getBuffer" first and falls back to "m_6299_".
                get = type.getMethod("getBuffer", RenderType.class);
            } catch (NoSuchMethodException runtime) {
                get = type.getMethod("m_6299_", RenderType.class);
            }
            consumer = get;
            segments = type.getMethod("getSegments");
            filtered = type.getMethod("getSegmentsForType", transparency);
            allocated = type.getMethod("getAllocatedSize");
            used = type.getMethod("getUsedSize");
            free = type.getMethod("freeAndDeleteBuffer");
            buffer = type.getDeclaredField("buffer");
            buffer.setAccessible(true);
        }

        Object owner() throws ReflectiveOperationException {
            // Calls the public no-argument constructor, so each call returns a new, unshared
            // owner.
            return type.getConstructor().newInstance();
        }

        VertexConsumer consumer(Object owner, RenderType renderType) {
            return (VertexConsumer) invoke(consumer, owner, renderType);
        }

        List<?> segments(Object owner) {
            return (List<?>) invoke(segments, owner);
        }

        List<?> filtered(Object owner, Object group) {
            return (List<?>) invoke(filtered, owner, group);
        }

        int allocated(Object owner) {
            return (Integer) invoke(allocated, owner);
        }

        int used(Object owner) {
            return (Integer) invoke(used, owner);
        }

        void free(Object owner) {
            invoke(free, owner);
        }

        BufferBuilder delegate(Object owner) throws IllegalAccessException {
            // Reads the field directly without materializing, so a pending owner returns null.
            return (BufferBuilder) buffer.get(owner);
        }
    }
}
