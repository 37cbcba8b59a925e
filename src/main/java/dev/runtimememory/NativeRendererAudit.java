/*
 * Runs a one-time, opt-in self-check on the render thread. It builds identical vertex data through
 * a plain BufferBuilder and through an anonymous subclass used as reference, then requires equal
 * draw state, equal raw bytes and equal exception text. install registers a client tick listener
 * only when the runtimememory.auditNativeRenderer system property is true. onTick calls verify
 * once, at the end of a tick, when Minecraft.m_91087_().f_91073_ is non-null. verify covers
 * retained slices, sorting and restore, bulk data and reset; verifyGpu then checks VertexBuffer GL
 * names, thread assertions and GL object lifecycle. Any failed check throws IllegalStateException,
 * and a clean run prints the check count.
 */
package dev.runtimememory;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public final class NativeRendererAudit {
    /**
     * Makes a second install call a no-op instead of registering a second listener.
     */
    private static final AtomicBoolean INSTALLED = new AtomicBoolean();
    /**
     * Lets only one tick run verify.
     */
    private static final AtomicBoolean DONE = new AtomicBoolean();

    /**
     * Counts every require call, passed or failed. It is never reset, so a second verify call
     * prints a running total.
     */
    private static int checks;

    private NativeRendererAudit() {}

    public static void install() {
        if (!Boolean.getBoolean("runtimememory.auditNativeRenderer")
            || !INSTALLED.compareAndSet(false, true)) return;
        MinecraftForge.EVENT_BUS.addListener(NativeRendererAudit::onTick);
    }

    private static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;
        // The thread check comes before the compareAndSet, so a tick off the render thread does
        // not use up the single run.
        if (!RenderSystem.isOnRenderThread() || !DONE.compareAndSet(false, true)) return;
        verify();
    }

    public static void verify() {
        RenderSystem.assertOnRenderThread();
        // Both builders get 4096, so their outputs can be compared directly.
        BufferBuilder deferred = new BufferBuilder(4096);
        // An anonymous subclass is never treated as known, so it keeps the eager reference behaviour.
        BufferBuilder eager = new BufferBuilder(4096) {};
        // lazy is true only when the builder implements NativeBufferState and reports no native
        // allocation yet; it is printed, not required.
        boolean lazy = deferred instanceof NativeBufferState state && !state.runtimeMemory$nativeAllocated();
        // Capacity must equal 6 × 4096 = 24576, checked only when the interface is present.
        if (deferred instanceof NativeBufferState state) require(state.runtimeMemory$nativeCapacity() == 4096 * 6, "initial native capacity");
        // The reference subclass must already be allocated if it exposes the state at all.
        if (eager instanceof NativeBufferState state) require(state.runtimeMemory$nativeAllocated(), "subclass eager fallback");

        BufferBuilder.RenderedBuffer first = quads(deferred);
        BufferBuilder.RenderedBuffer expectedFirst = quads(eager);
        compare(first, expectedFirst);
        // Copies the first batch's vertex bytes before a second batch is built on the same
        // builder. The later check can then show that the first slice stayed unchanged while
        // m_231200_ had not yet been called on it.
        byte[] retained = bytes(first.m_231196_());
        BufferBuilder.RenderedBuffer second = quads(deferred);
        BufferBuilder.RenderedBuffer expectedSecond = quads(eager);
        compare(second, expectedSecond);
        require(Arrays.equals(retained, bytes(first.m_231196_())), "retained slice changed during next batch");
        // m_231200_ is called on each rendered buffer only after every comparison involving it is
        // done.
        first.m_231200_();
        expectedFirst.m_231200_();
        second.m_231200_();
        expectedSecond.m_231200_();
        compareSortedAndRestore(deferred, eager);

        // Both builders go through m_85729_ and m_85730_ in the same order, so their building
        // state can be compared.
        deferred.m_85729_();
        eager.m_85729_();
        deferred.m_85730_();
        eager.m_85730_();
        require(!deferred.m_85732_() && !eager.m_85732_(), "clear/discard building state");
        deferred.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        eager.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // A second m_166779_ while already begun must fail on both, with the same exception class
        // and message; failure throws if either call succeeds.
        require(failure(() -> deferred.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_))
            .equals(failure(() -> eager.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_))), "nested begin error");
        // Nothing has been added since the m_166779_ calls above, so both must return null.
        require(deferred.m_231168_() == null && eager.m_231168_() == null, "empty end/discard");
        ByteBuffer data = ByteBuffer.wrap(retained);
        deferred.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        eager.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Each builder reads its own duplicate of the retained bytes, so both start from the same
        // position whatever putBulkData does to the one it is given.
        deferred.putBulkData(data.duplicate());
        eager.putBulkData(data.duplicate());
        BufferBuilder.RenderedBuffer bulk = deferred.m_231175_();
        BufferBuilder.RenderedBuffer expectedBulk = eager.m_231175_();
        compare(bulk, expectedBulk);
        bulk.m_231200_();
        expectedBulk.m_231200_();
        // GPU checks run last, after every builder comparison has passed.
        verifyGpu();
        System.out.println("[Runtime Memory] Native renderer audit passed: " + checks
            + " checks; lazyNative=" + lazy
            + "; raw bytes, retained slices, sort/restore, bulk, reset and GL lifecycle");
    }

    /**
     * Builds the same two quads with the same VertexSorting value on both builders, captures
     * m_166770_ before m_231175_, and compares the output. It then begins an empty batch, applies
     * the captured state with m_166775_ and compares that output too. The restored state alone
     * must therefore reproduce matching draw state and bytes.
     */
    private static void compareSortedAndRestore(BufferBuilder actual, BufferBuilder reference) {
        beginQuads(actual);
        beginQuads(reference);
        actual.m_277127_(VertexSorting.f_276450_);
        reference.m_277127_(VertexSorting.f_276450_);
        BufferBuilder.SortState actualState = actual.m_166770_();
        BufferBuilder.SortState referenceState = reference.m_166770_();
        BufferBuilder.RenderedBuffer sorted = actual.m_231175_();
        BufferBuilder.RenderedBuffer expectedSorted = reference.m_231175_();
        compare(sorted, expectedSorted);
        sorted.m_231200_();
        expectedSorted.m_231200_();

        actual.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        reference.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        actual.m_166775_(actualState);
        reference.m_166775_(referenceState);
        BufferBuilder.RenderedBuffer restored = actual.m_231175_();
        BufferBuilder.RenderedBuffer expectedRestored = reference.m_231175_();
        compare(restored, expectedRestored);
        restored.m_231200_();
        expectedRestored.m_231200_();
    }

    /**
     * Exercises three VertexBuffer objects in turn: one never uploaded, one whose close is first
     * tried on another thread, and one that is uploaded. Must itself run on the render thread.
     */
    private static void verifyGpu() {
        VertexBuffer unused = new VertexBuffer(VertexBuffer.Usage.STATIC);
        require(!unused.m_231230_() && unused.m_166892_() == null, "unused GPU public state");
        // The names must all be zero only when the buffer reports deferred GPU allocation;
        // otherwise idle values are not checked.
        boolean gpuDeferred = unused instanceof DeferredVertexBufferState state && state.runtimeMemory$gpuDeferred();
        if (gpuDeferred) {
            int[] names = names(unused);
            require(names[0] == 0 && names[1] == 0 && names[2] == 0, "idle GPU names allocated");
        }
        VertexBuffer eagerReference = new VertexBuffer(VertexBuffer.Usage.STATIC) {};
        // Snapshot taken before the draws that are expected to fail, to show that a failed draw
        // allocates no GL names.
        int[] beforeFailedDraw = names(unused);
        // Both draws must throw, with the same class and message as the anonymous-subclass
        // reference.
        require(failure(unused::m_166882_).equals(failure(eagerReference::m_166882_)), "unused draw exception contract");
        require(failure(() -> unused.m_253207_(null, null, null))
            .equals(failure(() -> eagerReference.m_253207_(null, null, null))), "unused shader draw exception contract");
        require(Arrays.equals(beforeFailedDraw, names(unused)), "failed draw does not materialize GPU names");
        eagerReference.close();
        // Closing twice must leave m_231230_ true and must not throw.
        unused.close();
        require(unused.m_231230_(), "close unused GPU buffer");
        unused.close();
        require(unused.m_231230_(), "repeated close");

        VertexBuffer offThread = new VertexBuffer(VertexBuffer.Usage.STATIC);
        int[] beforeRejectedClose = names(offThread);
        AtomicReference<Throwable> wrongThreadClose = new AtomicReference<>();
        AtomicReference<Throwable> wrongThreadConstructor = new AtomicReference<>();
        AtomicReference<Throwable> alreadyClosedRepeat = new AtomicReference<>();
        // Each call is wrapped separately, so one failure does not skip the next. The first two
        // must throw IllegalStateException; the third must not throw.
        Thread worker = new Thread(() -> {
            try {
                offThread.close();
            } catch (Throwable expected) {
                wrongThreadClose.set(expected);
            }
            try {
                new VertexBuffer(VertexBuffer.Usage.STATIC);
            } catch (Throwable expected) {
                wrongThreadConstructor.set(expected);
            }
            try {
                unused.close();
            } catch (Throwable unexpected) {
                alreadyClosedRepeat.set(unexpected);
            }
        }, "runtime-memory-native-audit");
        worker.start();
        try {
            // Waits up to 2000 ms, and a thread still running fails the next check. An interrupt
            // is restored on the current thread before rethrowing.
            worker.join(2000L);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(interrupted);
        }
        require(!worker.isAlive(), "off-thread lifecycle finished");
        require(wrongThreadClose.get() instanceof IllegalStateException, "close render-thread assertion retained");
        // The rejected close must change neither m_231230_ nor the three GL names.
        require(!offThread.m_231230_() && Arrays.equals(beforeRejectedClose, names(offThread)),
            "rejected close leaves GPU state unchanged");
        require(wrongThreadConstructor.get() instanceof IllegalStateException, "constructor render-thread assertion retained");
        require(alreadyClosedRepeat.get() == null && unused.m_231230_(), "already-closed off-thread repeat remains a no-op");
        // Closing on the render thread must still work after the rejected attempt.
        offThread.close();
        require(offThread.m_231230_(), "render-thread disposal after rejected close");

        VertexBuffer uploaded = new VertexBuffer(VertexBuffer.Usage.STATIC);
        BufferBuilder builder = new BufferBuilder(256);
        BufferBuilder.RenderedBuffer rendered = quads(builder);
        // m_85921_ comes before m_231221_. After the upload, all three names must be positive, and
        // GL must recognise the vertex buffer and the array object.
        uploaded.m_85921_();
        uploaded.m_231221_(rendered);
        int[] names = names(uploaded);
        require(names[0] > 0 && names[1] > 0 && names[2] > 0, "materialized GPU names");
        require(GL15.glIsBuffer(names[0]) && GL30.glIsVertexArray(names[2]), "uploaded GL objects exist");
        require(uploaded.m_166892_() == DefaultVertexFormat.f_85815_, "uploaded format");
        VertexBuffer.m_85931_();
        uploaded.close();
        require(uploaded.m_231230_(), "uploaded close state");
        // After close, GL must no longer recognise the vertex buffer name or the array object
        // name.
        require(!GL15.glIsBuffer(names[0]) && !GL30.glIsVertexArray(names[2]), "uploaded GL names deleted");
        // A second close after deletion must not throw; nothing is checked after it.
        uploaded.close();
    }

    /**
     * Reads the three int GL name fields of a VertexBuffer by reflection, in the order vertex,
     * index, array object. Each field is looked up by its first alias, then by its second. Any
     * lookup or access failure becomes IllegalStateException.
     */
    private static int[] names(VertexBuffer buffer) {
        // Development names first, then the runtime field names.
        String[][] aliases = {
            {"vertexBufferId", "f_231217_"},
            {"indexBufferId", "f_166860_"},
            {"arrayObjectId", "f_166862_"}
        };
        int[] result = new int[3];
        try {
            for (int i = 0; i < aliases.length; i++) {
                Field field;
                try {
                    field = VertexBuffer.class.getDeclaredField(aliases[i][0]);
                } catch (NoSuchFieldException runtimeNames) {
                    field = VertexBuffer.class.getDeclaredField(aliases[i][1]);
                }
                field.setAccessible(true);
                result[i] = field.getInt(buffer);
            }
            return result;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot inspect pinned GPU names", failure);
        }
    }

    /**
     * Ends the batch right after beginQuads, so the builder is not left building.
     */
    private static BufferBuilder.RenderedBuffer quads(BufferBuilder builder) {
        beginQuads(builder);
        return builder.m_231175_();
    }

    /**
     * Begins a QUADS batch and emits two quads of four corners each. corner & 1 and corner >> 1
     * walk the corners as (0,0), (1,0), (0,1), (1,1), and quad 1 shifts the first argument by 3
     * and sets the third to 2. For quad 1, corner 3, this passes (4, 1, 2) to m_5483_ and 34, 97,
     * 201, 255 to m_6122_.
     */
    private static void beginQuads(BufferBuilder builder) {
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int quad = 0; quad < 2; quad++) {
            for (int corner = 0; corner < 4; corner++) {
                builder.m_5483_(quad * 3 + (corner & 1), corner >> 1, quad * 2)
                    .m_6122_(31 + corner, 97, 201, 255).m_5752_();
            }
        }
    }

    /**
     * Compares m_231198_ with equals, then the vertex and index slices byte by byte; the first
     * mismatch throws.
     */
    private static void compare(BufferBuilder.RenderedBuffer actual, BufferBuilder.RenderedBuffer expected) {
        require(actual.m_231198_().equals(expected.m_231198_()), "draw state");
        require(Arrays.equals(bytes(actual.m_231196_()), bytes(expected.m_231196_())), "raw vertex bytes");
        require(Arrays.equals(bytes(actual.m_231197_()), bytes(expected.m_231197_())), "raw index bytes");
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Reads from a duplicate, so the source buffer's position is unchanged; only the bytes
        // between position and limit are copied.
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    /**
     * Returns the thrown exception as class name, a colon and its message, so two failures match
     * only if both agree. Work that completes normally is itself an error.
     */
    private static String failure(Runnable work) {
        try {
            work.run();
        } catch (Throwable expected) {
            return expected.getClass().getName() + ":" + expected.getMessage();
        }
        throw new IllegalStateException("Expected original BufferBuilder error");
    }

    /**
     * The counter rises before the test, so a failing check is counted too.
     */
    private static void require(boolean condition, String problem) {
        ++checks;
        if (!condition) throw new IllegalStateException("Native renderer audit: " + problem);
    }
}
