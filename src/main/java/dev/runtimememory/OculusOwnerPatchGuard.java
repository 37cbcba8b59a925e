/*
 * Decides whether the constructor rewrite may run on a loading class, through calls that must
 * happen in order. shouldApply matches the class name, hashes the class file bytes read from the
 * loader, and keeps those bytes when the hash equals SOURCE_SHA256. prepare parses the kept bytes
 * and sets active only if the node it receives has the same shape. postApply then runs the rewrite
 * only while active, and leaves active true only when the rewrite reports a change, which isActive
 * exposes.
 */
package dev.runtimememory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Enables this exactly known Oculus bytecode transform only for the selected
 * target and only if the input class still hashes to the pinned artifact. Any
 * uncertainty leaves Oculus's original class untouched.
 */
public final class OculusOwnerPatchGuard {
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so any other property value
     * disables the patch.
     */
    public static final boolean ENABLED = Boolean.parseBoolean(
            System.getProperty("runtimememory.lazyOculusBuffers", "true"));
    public static final String SOURCE_SHA256 =
            "76f94c8af1a2ded4bf6e1f966e16c76099da8f4ef23e1d808b5061a7b5fa8896";

    private static byte[] original;
    private static volatile boolean active;

    private OculusOwnerPatchGuard() {}

    public static boolean shouldApply(String className, ClassLoader loader) {
        if (!ENABLED || !className.equals(OculusOwnerConstructorTransform.TARGET.replace('/', '.'))) return false;
        try (var stream = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (stream == null) return false;
            byte[] bytes = stream.readAllBytes();
            // HexFormat.of() writes lowercase hex, matching the case of the pinned constant.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            if (!SOURCE_SHA256.equals(hash)) {
                System.err.println("[Runtime Memory] keeping eager Oculus owner: unknown SHA256=" + hash);
                return false;
            }
            original = bytes;
            return true;
        } catch (IOException | NoSuchAlgorithmException failure) {
            System.err.println("[Runtime Memory] keeping eager Oculus owner: " + failure);
            return false;
        }
    }

    public static void prepare(ClassNode node) {
        ClassNode expected = new ClassNode();
        if (original != null) new ClassReader(original).accept(expected, 0);
        // When no bytes were kept, the && short-circuits, so the empty expected node is never
        // compared.
        active = ENABLED && original != null && OculusOwnerBytecode.sameShape(expected, node);
        System.err.println("[Runtime Memory] Oculus private builder gate: "
                + (active ? "pinned unchanged owner" : "eager fallback for foreign owner shape"));
    }

    public static void postApply(ClassNode node) {
        if (!active) return;
        OculusOwnerConstructorTransform.Result result = OculusOwnerConstructorTransform.apply(node);
        active = result.changed();
        System.err.println("[Runtime Memory] Oculus private builder transform: " + result.reason());
    }

    public static boolean isActive() {
        return active;
    }
}
