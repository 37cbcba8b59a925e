/*
 * Tests ThreadingDetectorLockTransform on the ThreadingDetector class read from the test
 * classpath. The success test counts constructor instructions after apply, then writes the tree
 * with frames computed. It defines the class in a child loader, constructs it, and checks that
 * both lock fields hold the plain Semaphore and ReentrantLock classes. Each refusal test alters
 * one part of a fresh tree, snapshots it, applies the transform, and requires a refusal whose tree
 * ThreadingDetectorPatchGuard.sameShape finds equal to the snapshot.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import net.minecraft.util.ThreadingDetector;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** ThreadingDetectorLockTransform on the stand-in ThreadingDetector, its refusals, the factory and the digest guard. */
class ThreadingDetectorLockTransformTest {
    private static final String FACTORY = "dev/runtimememory/ThreadingDetectorLockFactory";

    private static ClassNode detector() throws Exception {
        try (InputStream input = ThreadingDetector.class.getResourceAsStream("ThreadingDetector.class")) {
            ClassNode node = new ClassNode();
            new ClassReader(input.readAllBytes()).accept(node, 0);
            return node;
        }
    }

    private static MethodNode constructor(ClassNode node) {
        return node.methods.stream().filter(m -> m.name.equals("<init>")).findFirst().orElseThrow();
    }

    /**
     * A null text matches every instruction with the opcode. A text matches only calls and type
     * instructions, as describe renders them.
     */
    private static long count(MethodNode method, int opcode, String text) {
        int matches = 0;
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction.getOpcode() == opcode && (text == null || describe(instruction).contains(text))) {
                matches++;
            }
        }
        return matches;
    }

    private static String describe(AbstractInsnNode instruction) {
        return instruction instanceof MethodInsnNode call ? call.owner + "." + call.name + call.desc
                : instruction instanceof TypeInsnNode type ? type.desc : "";
    }

    @Test
    void constructorAllocationsBecomeFactoryCallsAndTheClassRuns() throws Exception {
        ClassNode node = detector();
        ThreadingDetectorLockTransform.Result result = ThreadingDetectorLockTransform.apply(node);
        assertTrue(result.changed(), result.reason());
        assertEquals("replaced exactly two original lock allocations", result.reason());
        MethodNode init = constructor(node);
        // No NEW of any java/util/concurrent type remains. Exactly one call each to the factory's
        // semaphore(Object, int) and traceLock(Object) takes their place.
        assertEquals(0, count(init, Opcodes.NEW, "java/util/concurrent/"));
        assertEquals(1, count(init, Opcodes.INVOKESTATIC, FACTORY + ".semaphore(Ljava/lang/Object;I)"));
        assertEquals(1, count(init, Opcodes.INVOKESTATIC, FACTORY + ".traceLock(Ljava/lang/Object;)"));

        // COMPUTE_FRAMES may ask getCommonSuperClass to load classes through getClassLoader.
        // Returning ThreadingDetector's loader lets it find the game's classes.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                return ThreadingDetector.class.getClassLoader();
            }
        };
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        // Defines the transformed bytes under ThreadingDetector's name in a fresh child loader.
        // This does not clash with the parent's copy, and other classes resolve from the parent.
        Class<?> transformed = new ClassLoader(ThreadingDetector.class.getClassLoader()) {
            Class<?> define() {
                return defineClass("net.minecraft.util.ThreadingDetector", bytes, 0, bytes.length);
            }
        }.define();
        Object instance = transformed.getConstructor(String.class).newInstance("transformed");
        // The factory made both locks: a copy from another loader is never the exact class it may defer for.
        Semaphore semaphore = (Semaphore) field(transformed, "f_199409_").get(instance);
        assertSame(Semaphore.class, semaphore.getClass());
        // One permit matches the ICONST_1 the constructor passes to the semaphore allocation.
        assertEquals(1, semaphore.availablePermits());
        assertSame(ReentrantLock.class, field(transformed, "f_199410_").get(instance).getClass());
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void assertRefused(String reason, Consumer<ClassNode> change) throws Exception {
        ClassNode node = detector();
        change.accept(node);
        ClassNode before = new ClassNode();
        node.accept(before);
        ThreadingDetectorLockTransform.Result result = ThreadingDetectorLockTransform.apply(node);
        assertFalse(result.changed());
        assertEquals(reason, result.reason());
        assertTrue(ThreadingDetectorPatchGuard.sameShape(before, node), "refused class left untouched");
    }

    @Test
    void foreignShapesAreRefusedAndLeftUntouched() throws Exception {
        // Each refusal breaks one rule: the class renamed, or the only constructor removed so none
        // remains.
        assertRefused("unknown class", node -> node.name = "net/minecraft/util/OtherDetector");
        assertRefused("expected one original constructor", node -> node.methods.remove(constructor(node)));
        // Only the first ICONST_1 becomes ICONST_2, after which the lambda returns. This changes
        // one constant in the allocation sequence and stops iterating the list it just edited.
        assertRefused("changed allocation sequence", node -> {
            for (AbstractInsnNode instruction : constructor(node).instructions) {
                if (instruction.getOpcode() == Opcodes.ICONST_1) {
                    constructor(node).instructions.set(instruction, new InsnNode(Opcodes.ICONST_2));
                    return;
                }
            }
        });
        // A second, well-formed Semaphore allocation and store before the constructor returns.
        assertRefused("expected exactly one Semaphore and one ReentrantLock site", node -> {
            // Builds this.f_199409_ = new Semaphore(1), the same shape as the real allocation. The
            // refusal must come from the count of sites, not from a malformed sequence.
            String semaphore = "java/util/concurrent/Semaphore";
            InsnList extra = new InsnList();
            extra.add(new VarInsnNode(Opcodes.ALOAD, 0));
            extra.add(new TypeInsnNode(Opcodes.NEW, semaphore));
            extra.add(new InsnNode(Opcodes.DUP));
            extra.add(new InsnNode(Opcodes.ICONST_1));
            extra.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, semaphore, "<init>", "(I)V", false));
            extra.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, "f_199409_", "L" + semaphore + ";"));
            MethodNode init = constructor(node);
            // The list's last node need not be the RETURN itself, so the loop walks back to the
            // RETURN and the extra code goes just before it.
            AbstractInsnNode last = init.instructions.getLast();
            while (last.getOpcode() != Opcodes.RETURN) last = last.getPrevious();
            init.instructions.insertBefore(last, extra);
        });
    }
}
