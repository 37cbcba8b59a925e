/*
 * Decides whether the lock-deferral rewrite may run and then drives it. shouldApply hashes the
 * class file as the loader exposes it and keeps the bytes when the SHA-256 is one of the pinned
 * values. prepare parses those kept bytes and compares their structural shape with the ClassNode
 * about to be patched, setting active. postApply runs ThreadingDetectorLockTransform only while
 * active and then leaves active equal to whether the transform changed the class. The calls depend
 * on that order: prepare without an earlier successful shouldApply finds original null and
 * deactivates.
 */
package dev.runtimememory;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Permits the lock-deferral incision only on pinned ThreadingDetector class bytes. Any iteration,
 * branch, call, or field/class/parameter change bypasses the patch.
 */
public final class ThreadingDetectorPatchGuard {
    /**
     * On by default; parseBoolean treats any value other than "true", ignoring case, as false, so
     * setting the property to anything else disables the patch.
     */
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty(
            "runtimememory.lazyThreadingDetectorLocks", "true"));

    /**
     * Pinned digests in lowercase hex, the format HexFormat.of() produces below, so a plain string
     * lookup is enough.
     */
    private static final Set<String> HASHES = Set.of(
            "45c88905fc1a826f28ad57e74ff8b7c22a850f598d925f9a0fd910d60f9ccd40",
            "0b60735483f8253221b5a4dd2b43b3b05e9cbc06116e6a74acafbfe8a297b718");
    /**
     * Written by shouldApply only after a hash match and read by prepare; stays null when no
     * matching class file was seen.
     */
    private static byte[] original;
    /**
     * volatile so that isActive on any thread sees the latest value written by prepare or
     * postApply.
     */
    private static volatile boolean active;

    private ThreadingDetectorPatchGuard() {
    }

    public static boolean shouldApply(String className, ClassLoader loader) {
        // Runs only on JVM feature release 17; on any other runtime it returns before reading the
        // class.
        if (!ENABLED || Runtime.version().feature() != 17) {
            return false;
        }
        // The dotted class name is turned into a resource path, for example a.b.C into
        // a/b/C.class.
        try (InputStream input = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (input == null) {
                return false;
            }
            byte[] bytes = input.readAllBytes();
            String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            if (!HASHES.contains(digest)) {
                System.err.println("[Runtime Memory] keeping eager ThreadingDetector locks: unknown SHA256=" + digest);
                return false;
            }
            // Stored only on a hash match, so prepare can only ever compare against a pinned file.
            original = bytes;
            return true;
        } catch (IOException | NoSuchAlgorithmException exception) {
            System.err.println("[Runtime Memory] keeping eager ThreadingDetector locks: " + exception);
            return false;
        }
    }

    public static void prepare(ClassNode target) {
        // With original null, pinned stays empty, but the && chain below already makes active
        // false before sameShape is reached.
        ClassNode pinned = new ClassNode();
        if (original != null) {
            new ClassReader(original).accept(pinned, 0);
        }
        // Compares the pinned file with the node as it arrives here, so any change to the class
        // since it was read bypasses the patch.
        active = ENABLED && original != null && sameShape(pinned, target);
        System.err.println("[Runtime Memory] ThreadingDetector original-lock deferral "
                + (active ? "enabled for pinned unchanged methods" : "bypassed: foreign target shape"));
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * If the transform declines, active turns false, so isActive reports the class as unpatched.
     */
    public static void postApply(ClassNode target) {
        if (!active) {
            return;
        }
        ThreadingDetectorLockTransform.Result result = ThreadingDetectorLockTransform.apply(target);
        active = result.changed();
        System.err.println("[Runtime Memory] ThreadingDetector allocation transform: " + result.reason());
    }

    /** Compares instructions, constants and label positions, not debug line numbers. */
    static boolean sameShape(ClassNode expected, ClassNode actual) {
        return shape(expected).equals(shape(actual));
    }

    /**
     * Builds a text fingerprint: class header, every field with its constant value, and per method
     * its header, one line per real instruction with operands, then its try/catch ranges. Jump,
     * switch and try/catch targets are written as the count of real instructions before the label,
     * so labels compare by position, not identity. Line numbers, frames and local-variable tables
     * are left out, so debug-only differences do not affect equality.
     */
    private static String shape(ClassNode node) {
        StringBuilder builder = new StringBuilder();
        builder.append(node.name).append('|').append(node.superName).append('|').append(node.access)
                .append('|').append(node.interfaces).append('\n');
        for (FieldNode field : node.fields) {
            builder.append("F:").append(field.name).append(':').append(field.desc).append(':')
                    .append(field.access).append(':').append(field.value).append('\n');
        }
        for (MethodNode method : node.methods) {
            builder.append("M:").append(method.name).append(method.desc).append(':').append(method.access)
                    .append(':').append(method.exceptions).append('\n');
            IdentityHashMap<LabelNode, Integer> labels = new IdentityHashMap<>();
            // First pass maps each label to its position; for ALOAD 0, label L, RETURN, L maps to
            // 1 because one real instruction precedes it.
            int index = 0;
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof LabelNode label) {
                    labels.put(label, index);
                }
                if (instruction.getOpcode() >= 0) {
                    index++;
                }
            }
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction.getOpcode() < 0) {
                    continue;
                }
                builder.append(instruction.getOpcode()).append(':');
                if (instruction instanceof FieldInsnNode field) {
                    builder.append(field.owner).append('.').append(field.name).append(field.desc);
                } else if (instruction instanceof MethodInsnNode call) {
                    builder.append(call.owner).append('.').append(call.name).append(call.desc).append(call.itf);
                } else if (instruction instanceof TypeInsnNode type) {
                    builder.append(type.desc);
                } else if (instruction instanceof VarInsnNode variable) {
                    builder.append(variable.var);
                } else if (instruction instanceof IntInsnNode number) {
                    builder.append(number.operand);
                } else if (instruction instanceof LdcInsnNode constant) {
                    // The constant's class name is included so that, for example, Integer 1 and
                    // Long 1 both printing "1" still differ.
                    builder.append(constant.cst.getClass().getName()).append(':').append(constant.cst);
                } else if (instruction instanceof IincInsnNode increment) {
                    builder.append(increment.var).append(',').append(increment.incr);
                } else if (instruction instanceof JumpInsnNode jump) {
                    builder.append(labels.get(jump.label));
                } else if (instruction instanceof InvokeDynamicInsnNode dynamic) {
                    builder.append(dynamic.name).append(dynamic.desc).append(dynamic.bsm)
                            .append(Arrays.toString(dynamic.bsmArgs));
                } else if (instruction instanceof TableSwitchInsnNode switchNode) {
                    builder.append(switchNode.min).append(',').append(switchNode.max).append(',')
                            .append(labels.get(switchNode.dflt));
                    for (LabelNode target : switchNode.labels) {
                        builder.append(',').append(labels.get(target));
                    }
                } else if (instruction instanceof LookupSwitchInsnNode switchNode) {
                    // keys is a list of Integers appended through its toString, for example [1,
                    // 5].
                    builder.append(switchNode.keys).append(',').append(labels.get(switchNode.dflt));
                    for (LabelNode target : switchNode.labels) {
                        builder.append(',').append(labels.get(target));
                    }
                } else if (instruction instanceof MultiANewArrayInsnNode array) {
                    builder.append(array.desc).append(',').append(array.dims);
                }
                builder.append('\n');
            }
            // A block with a null type, as used for finally handlers, is written as "null".
            for (TryCatchBlockNode block : method.tryCatchBlocks) {
                builder.append("C:").append(labels.get(block.start)).append(',')
                        .append(labels.get(block.end)).append(',').append(labels.get(block.handler))
                        .append(',').append(block.type).append('\n');
            }
        }
        return builder.toString();
    }
}
