/*
 * Tests four pieces used by the renderer patches: SamplerNameTransform, the SamplerBytecodeAudit
 * command, DeferredNativeBuffer and NativeBufferSafety.known. The loop tests read
 * SamplerLoopShape's class bytes with ASM and rename the class to the transform's target. They may
 * alter one detail of the draw method before calling SamplerNameTransform.apply. A changed tree is
 * written, defined in a child loader and run against a recording shader, and its calls are
 * compared with the unchanged class. A refused tree must keep every instruction node it had. The
 * buffer test races eight threads on one DeferredNativeBuffer and counts allocator calls.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** The parts behind the pinned renderer patches: SamplerNameTransform, its offline audit, DeferredNativeBuffer, NativeBufferSafety. */
class NativeBufferPatchPartsTest {
    /**
     * Reads the class file stored beside the class under its simple name. This works for the
     * top-level classes in this package. Flags 0 keep frames and debug data as read.
     */
    private static ClassNode node(Class<?> type) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(type.getResourceAsStream(type.getSimpleName() + ".class").readAllBytes()).accept(node, 0);
        return node;
    }

    /** The stand-in-shaped loop, renamed to VertexBuffer as the transform expects. */
    private static ClassNode shape(Consumer<MethodNode> change) throws Exception {
        ClassNode node = node(SamplerLoopShape.class);
        // Without this rename, apply answers "unknown target", as the last check of the next test
        // shows.
        node.name = SamplerNameTransform.TARGET;
        // The change runs on m_166876_ before any transform, so a test can break exactly one
        // detail of the loop.
        change.accept(loop(node));
        return node;
    }

    /** Runs the loop with a shader that records each sampler name and texture it is given. */
    private static List<Object> drawSamplers(Object owner) throws Exception {
        List<Object> calls = new ArrayList<>();
        // Each sampler adds two entries, its name and then its texture, so the twelve samplers
        // give 24 entries with the names at even indices.
        ShaderInstance recorder = new ShaderInstance() {
            @Override
            public void m_173350_(String sampler, Object texture) {
                calls.add(sampler);
                calls.add(texture);
            }
        };
        Method draw = owner.getClass().getDeclaredMethod("m_166876_", Matrix4f.class, Matrix4f.class, ShaderInstance.class);
        draw.setAccessible(true);
        // The draw method is private, hence setAccessible. The matrices are passed as null because
        // SamplerLoopShape's loop only reads the shader and RenderSystem.
        draw.invoke(owner, null, null, recorder);
        return calls;
    }

    private static MethodNode loop(ClassNode node) {
        // orElseThrow makes a renamed draw method fail the helper instead of returning null.
        return node.methods.stream().filter(method -> method.name.equals("m_166876_")).findFirst().orElseThrow();
    }

    @Test
    void samplerTransformReplacesTheLoopConcatWithSamplerNames() throws Exception {
        // The first apply rewrites the tree in place, so the second apply on the same node finds
        // zero concats left and refuses.
        ClassNode standIn = node(VertexBuffer.class);
        assertEquals(new SamplerNameTransform.Result(true, "replaced one sampler concat"), SamplerNameTransform.apply(standIn));
        assertEquals("expected one sampler concat, found 0", SamplerNameTransform.apply(standIn).reason());

        ClassNode shape = shape(method -> { });
        assertTrue(SamplerNameTransform.apply(shape).changed());
        ClassWriter writer = new ClassWriter(0);
        shape.accept(writer);
        // Definer passes a null name, so the name comes from the bytes. The renamed class lives
        // only in this child loader and does not clash with the VertexBuffer its parent loads.
        Class<?> defined = new Definer().define(writer.toByteArray());
        Constructor<?> constructor = defined.getDeclaredConstructor();
        constructor.setAccessible(true);
        List<Object> cached = drawSamplers(constructor.newInstance());
        List<Object> concat = drawSamplers(new SamplerLoopShape());
        assertEquals(24, cached.size());
        // Equal lists show the rewrite keeps the same name text and texture for every index.
        assertEquals(concat, cached);
        // assertSame, not assertEquals: each name must be the very instance SamplerNames.forIndex
        // returns, not a string built per call.
        for (int i = 0; i < 12; i++) assertSame(SamplerNames.forIndex(i), cached.get(2 * i));
    }

    @Test
    void samplerTransformLeavesOtherShapesUntouched() throws Exception {
        // The only IntInsnNode with operand 12 is the loop bound. Raising it to 16 makes a loop
        // the transform must not recognise.
        ClassNode wrongBound = shape(method -> {
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof IntInsnNode bound && bound.operand == 12) bound.operand = 16;
            }
        });
        // Node identity before and after apply proves the refusal neither rebuilt nor reordered
        // the instruction list.
        AbstractInsnNode[] before = loop(wrongBound).instructions.toArray();
        assertEquals(new SamplerNameTransform.Result(false, "unknown sampler loop shape"), SamplerNameTransform.apply(wrongBound));
        AbstractInsnNode[] after = loop(wrongBound).instructions.toArray();
        assertEquals(before.length, after.length);
        for (int i = 0; i < before.length; i++) assertSame(before[i], after[i]);
        // Each mutation breaks one rule on a fresh tree: public access, a renamed draw method, or
        // the class left under SamplerLoopShape's own name.
        assertEquals("unknown draw access", SamplerNameTransform.apply(shape(method -> method.access = Opcodes.ACC_PUBLIC)).reason());
        assertEquals("expected one draw method, found 0", SamplerNameTransform.apply(shape(method -> method.name = "draw")).reason());
        assertEquals("unknown target", SamplerNameTransform.apply(node(SamplerLoopShape.class)).reason());
    }

    @Test
    void samplerBytecodeAuditRefusesAllButThePinnedClass(@TempDir Path dir) throws Exception {
        // The class file is copied to a temp file because the audit reads a path. Its digest is
        // not the pinned one, so main throws.
        Path standIn = Files.write(dir.resolve("VertexBuffer.class"),
                VertexBuffer.class.getResourceAsStream("VertexBuffer.class").readAllBytes());
        IllegalStateException unknown = assertThrows(IllegalStateException.class,
                () -> SamplerBytecodeAudit.main(new String[] {standIn.toString()}));
        assertTrue(unknown.getMessage().startsWith("Unknown original VertexBuffer SHA256="));
        // With no path argument, main fails with IllegalArgumentException before reading anything.
        assertThrows(IllegalArgumentException.class, () -> SamplerBytecodeAudit.main(new String[0]));
    }

    @Test
    void deferredBufferAllocatesOnceOnFirstUse() throws Exception {
        DeferredNativeBuffer deferred = new DeferredNativeBuffer(96);
        // An allocator returning null gives null. The later single allocation shows that the null
        // was not kept as the materialized buffer.
        assertEquals(null, deferred.materialize(size -> null));
        AtomicInteger allocations = new AtomicInteger();
        // The latch releases all eight threads together so their first materialize calls overlap.
        CountDownLatch start = new CountDownLatch(1);
        List<ByteBuffer> seen = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Thread thread = new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException interrupted) {
                    // An interrupted thread returns without adding to seen, so seen could then
                    // hold fewer than eight buffers.
                    return;
                }
                ByteBuffer buffer = deferred.materialize(size -> {
                    allocations.incrementAndGet();
                    return ByteBuffer.allocate(size);
                });
                // seen is a plain ArrayList shared by all threads, so additions go through its
                // monitor.
                synchronized (seen) {
                    seen.add(buffer);
                }
            });
            thread.start();
            threads.add(thread);
        }
        start.countDown();
        // join makes each thread's additions visible. The checks then need one allocation of the
        // requested 96 bytes handed to every caller.
        for (Thread thread : threads) thread.join();
        assertEquals(1, allocations.get());
        assertEquals(96, seen.get(0).capacity());
        for (ByteBuffer buffer : seen) assertSame(seen.get(0), buffer);
    }

    @Test
    void onlyTheExactBuilderClassIsKnown() {
        assertTrue(NativeBufferSafety.known(new BufferBuilder(1)));
        // An anonymous subclass is refused, so known compares the exact class, not instanceof.
        assertFalse(NativeBufferSafety.known(new BufferBuilder(1) {}));
        assertFalse(NativeBufferSafety.known("BufferBuilder"));
    }

    /**
     * Parented to the test loader so the defined class resolves ShaderInstance, RenderSystem and
     * SamplerNames from the test classpath.
     */
    private static final class Definer extends ClassLoader {
        Definer() {
            super(NativeBufferPatchPartsTest.class.getClassLoader());
        }

        Class<?> define(byte[] bytes) {
            return defineClass(null, bytes, 0, bytes.length);
        }
    }
}

/** VertexBuffer's sampler loop in the shape SamplerNameTransform reads (the stand-in VertexBuffer has the same loop). */
final class SamplerLoopShape {
    /**
     * The method name and signature are the ones SamplerNameTransform and drawSamplers look up.
     * "Sampler" + i is the single concat the transform counts.
     */
    private void m_166876_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        for (int i = 0; i < 12; ++i) {
            int texture = RenderSystem.getShaderTexture(i);
            shader.m_173350_("Sampler" + i, texture);
        }
    }
}
