/*
 * Tests OculusOwnerConstructorTransform on the SegmentedBufferBuilder class read from the built
 * oculus.jar. apply edits the ASM tree in place. The first test checks the builder allocation
 * became one OculusBufferFactory.create call, that a second pass does nothing, and that the
 * written class still loads and builds a buffer of INITIAL_CAPACITY. The refusal tests alter one
 * detail, snapshot the tree, apply, and compare with OculusOwnerBytecode.sameShape. The last test
 * runs OculusBytecodeAudit as a separate java process and requires it to fail.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/** OculusOwnerConstructorTransform on the Oculus stand-in's SegmentedBufferBuilder, the factory, the offline audit. */
class OculusOwnerConstructorTransformTest {
    private static final String TARGET = OculusOwnerConstructorTransform.TARGET;
    /**
     * Made absolute so the jar URL and the child process's classpath do not depend on the working
     * directory. It defaults to the parent directory when runtimememory.root is unset.
     */
    private static final Path ROOT = Path.of(System.getProperty("runtimememory.root", "..")).toAbsolutePath();
    private static final Path OCULUS = ROOT.resolve("stubs/oculus/target/oculus.jar");

    private static byte[] ownerBytes() throws Exception {
        // A null parent means the class file comes only from the jar, never from the test
        // classpath. The loader is closed once the bytes are read.
        try (URLClassLoader jar = new URLClassLoader(new URL[] {OCULUS.toUri().toURL()}, null)) {
            return jar.getResourceAsStream(TARGET + ".class").readAllBytes();
        }
    }

    private static ClassNode owner() throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(ownerBytes()).accept(node, 0);
        return node;
    }

    private static MethodNode constructor(ClassNode node) {
        return node.methods.stream().filter(method -> method.name.equals("<init>")).findFirst().orElseThrow();
    }

    /**
     * Calls are described as owner.name+desc and type instructions by their descriptor. Other
     * instructions become an empty string, so a nonempty text can match only those two kinds.
     */
    private static int count(MethodNode method, int opcode, String text) {
        int matches = 0;
        for (AbstractInsnNode instruction : method.instructions) {
            String described = instruction instanceof MethodInsnNode call ? call.owner + "." + call.name + call.desc
                    : instruction instanceof TypeInsnNode type ? type.desc : "";
            if (instruction.getOpcode() == opcode && described.contains(text)) matches++;
        }
        return matches;
    }

    private static BufferBuilder buffer(Object owner) throws Exception {
        Field field = owner.getClass().getDeclaredField("buffer");
        field.setAccessible(true);
        return (BufferBuilder) field.get(owner);
    }

    /**
     * Reads BufferBuilder's private ByteBuffer field f_85648_ and returns its capacity.
     */
    private static int capacity(BufferBuilder builder) throws Exception {
        Field field = BufferBuilder.class.getDeclaredField("f_85648_");
        field.setAccessible(true);
        return ((ByteBuffer) field.get(builder)).capacity();
    }

    @Test
    void constructorAllocationBecomesTheFactoryCallAndTheClassRuns() throws Exception {
        ClassNode node = owner();
        OculusOwnerConstructorTransform.Result result = OculusOwnerConstructorTransform.apply(node);
        assertTrue(result.changed(), result.reason());
        assertEquals("deferred one original private builder assignment", result.reason());
        MethodNode init = constructor(node);
        // No NEW of the builder class may remain, and exactly one static factory call taking
        // (Object, int) replaces it.
        assertEquals(0, count(init, Opcodes.NEW, OculusOwnerConstructorTransform.BUILDER));
        assertEquals(1, count(init, Opcodes.INVOKESTATIC,
                "dev/runtimememory/OculusBufferFactory.create(Ljava/lang/Object;I)Lcom/mojang/blaze3d/vertex/BufferBuilder;"));
        // An already rewritten tree has no builder allocation left, so applying twice is a no-op.
        assertFalse(OculusOwnerConstructorTransform.apply(node).changed(), "a second pass finds nothing to do");

        // COMPUTE_MAXS recomputes max stack and locals from the edited instructions. Frames are
        // kept as read.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        byte[] transformed = writer.toByteArray();
        // The Oculus jar's classes come from this loader, the owner from the transformed bytes.
        try (URLClassLoader oculus = new URLClassLoader(new URL[] {OCULUS.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Holds the per-name lock, as ClassLoader.loadClass does, so two threads cannot
                // define the same name twice.
                synchronized (getClassLoadingLock(name)) {
                    // The owner is defined from the transformed bytes the first time it is asked
                    // for. Later requests fall through to findLoadedClass handling and get that
                    // same class.
                    if (name.equals(TARGET.replace('/', '.')) && findLoadedClass(name) == null) {
                        return defineClass(name, transformed, 0, transformed.length);
                    }
                    // Other net.irisshaders classes are found in this loader's jar rather than the
                    // parent's. They then link against the transformed owner here. All other names
                    // go to the parent.
                    return name.startsWith("net.irisshaders.") && findLoadedClass(name) == null
                            ? findClass(name) : super.loadClass(name, resolve);
                }
            }
        }) {
            Class<?> type = oculus.loadClass(TARGET.replace('/', '.'));
            Object instance = type.getConstructor().newInstance();
            // The guard refused the stand-in, so the factory made the ordinary builder of the original size.
            assertEquals(OculusOwnerConstructorTransform.INITIAL_CAPACITY, capacity(buffer(instance)));
        }
    }

    /**
     * Copying the altered tree into before through accept gives a separate snapshot. sameShape can
     * then show apply changed nothing on refusal.
     */
    private static void assertRefused(String reason, Consumer<ClassNode> change) throws Exception {
        ClassNode node = owner();
        change.accept(node);
        ClassNode before = new ClassNode();
        node.accept(before);
        OculusOwnerConstructorTransform.Result result = OculusOwnerConstructorTransform.apply(node);
        assertFalse(result.changed());
        assertEquals(reason, result.reason());
        assertTrue(OculusOwnerBytecode.sameShape(before, node), "refused class left untouched");
    }

    @Test
    void foreignShapesAreRefusedAndLeftUntouched() throws Exception {
        assertRefused("unknown owner", node -> node.name = "net/irisshaders/batchedentityrendering/impl/Other");
        // Two ways to break the constructor rule: changing the one constructor's descriptor, or
        // adding a second constructor copied from the first with a (Z)V descriptor.
        assertRefused("unknown constructors", node -> constructor(node).desc = "(I)V");
        assertRefused("unknown constructors", node -> {
            MethodNode copy = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", "(Z)V", null, null);
            constructor(node).accept(copy);
            node.methods.add(copy);
        });
        // Giving the builder's constructor call a (J)V descriptor leaves no allocation in the
        // expected form.
        assertRefused("expected one builder allocation", node -> constructor(node).instructions.forEach(insn -> {
            if (insn instanceof MethodInsnNode call && call.owner.equals(OculusOwnerConstructorTransform.BUILDER)) {
                call.desc = "(J)V";
            }
        }));
        // Changing the loaded int constant 524288 to 262144 keeps an allocation but not the
        // assignment shape apply accepts.
        assertRefused("unknown builder assignment shape", node -> constructor(node).instructions.forEach(insn -> {
            if (insn instanceof LdcInsnNode constant && Integer.valueOf(524288).equals(constant.cst)) {
                constant.cst = 262144;
            }
        }));
    }

    @Test
    void offlineBytecodeAuditRefusesAnyButThePinnedFileAndAMissingArgument(@TempDir Path directory)
            throws Exception {
        Path file = directory.resolve("SegmentedBufferBuilder.class");
        Files.write(file, ownerBytes());
        // The hex SHA-256 of the jar's owner bytes. It differs from the pinned digest, so the
        // audit must name this exact hash in its refusal.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(ownerBytes()));
        assertNotEquals(hash, OculusOwnerPatchGuard.SOURCE_SHA256);
        String refused = audit(file.toString());
        assertTrue(refused.contains("java.lang.IllegalStateException: Unknown source " + hash), refused);
        // Without a file argument the audit process dies with ArrayIndexOutOfBoundsException, and
        // audit() still requires a nonzero exit.
        assertTrue(audit().contains("java.lang.ArrayIndexOutOfBoundsException"));
    }

    /** The README's command: java -cp <mod jar>:<game libraries> dev.runtimememory.OculusBytecodeAudit FILE. */
    private static String audit(String... arguments) throws Exception {
        String classpath = ROOT.resolve("mod/target/runtime_memory.jar") + File.pathSeparator
                + ROOT.resolve("stubs/host/target/lib/*");
        List<String> command = new java.util.ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath,
                "dev.runtimememory.OculusBytecodeAudit"));
        command.addAll(List.of(arguments));
        // Stderr is merged so the exception text appears in output. The output is read fully
        // before waitFor, so a full pipe cannot block the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Every call here expects failure: a nonzero exit code and no pass message.
        assertNotEquals(0, process.waitFor(), output);
        assertFalse(output.contains("Oculus bytecode audit passed"));
        return output;
    }
}
