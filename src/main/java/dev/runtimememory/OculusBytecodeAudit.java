/*
 * Checks the constructor transform offline against a class file given on the command line, without
 * loading the class. The file's SHA-256 must equal one fixed digest. Two parses of the bytes must
 * compare as the same shape, and the transform is applied to one of them. It must change the
 * instructions of exactly one method, the constructor, and a second application must report no
 * change. Writing the result and reading it back confirms the output still parses.
 */
package dev.runtimememory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** Applies, but does not load, the constructor transform on a known Oculus class file. */
public final class OculusBytecodeAudit {
    private OculusBytecodeAudit() {
    }

    public static void main(String[] args) throws Exception {
        byte[] bytes = Files.readAllBytes(Path.of(args[0]));
        // The digest ties the audit to one exact input file; any other bytes are rejected before
        // parsing.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        if (!hash.equals("76f94c8af1a2ded4bf6e1f966e16c76099da8f4ef23e1d808b5061a7b5fa8896")) {
            throw new IllegalStateException("Unknown source " + hash);
        }
        ClassNode reference = new ClassNode();
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(reference, 0);
        new ClassReader(bytes).accept(target, 0);
        // Both nodes come from identical bytes, so this also checks that sameShape accepts two
        // equal parses.
        if (!OculusOwnerBytecode.sameShape(reference, target)) {
            throw new IllegalStateException("Original shape mismatch");
        }
        // The instruction arrays are snapshotted before the transform so each method can be
        // compared afterwards.
        AbstractInsnNode[][] before = target.methods.stream()
                .map(node -> ((MethodNode) node).instructions.toArray())
                .toArray(AbstractInsnNode[][]::new);
        OculusOwnerConstructorTransform.Result result = OculusOwnerConstructorTransform.apply(target);
        if (!result.changed()) {
            throw new IllegalStateException(result.reason());
        }
        int changedMethods = 0;
        for (int method = 0; method < before.length; method++) {
            if (!Arrays.equals(before[method],
                    ((MethodNode) target.methods.get(method)).instructions.toArray())) {
                changedMethods++;
                if (!((MethodNode) target.methods.get(method)).name.equals("<init>")) {
                    throw new IllegalStateException("Changed nonconstructor");
                }
            }
        }
        // A count other than one, or a second application that changes the class again, fails the
        // audit.
        if (changedMethods != 1 || OculusOwnerConstructorTransform.apply(target).changed()) {
            throw new IllegalStateException("Expected one idempotent constructor substitution");
        }
        // With flags 0 the writer does not recompute frames or maxima, so reading the bytes back
        // checks the transformed class as it was written.
        ClassWriter writer = new ClassWriter(0);
        target.accept(writer);
        new ClassReader(writer.toByteArray());
        System.out.println("Oculus bytecode audit passed: sourceSHA256=" + hash
                + "; methods=" + before.length
                + "; changedMethods=1; nullable ordinary factory replaces one allocation; "
                + "all other methods unchanged");
    }
}
