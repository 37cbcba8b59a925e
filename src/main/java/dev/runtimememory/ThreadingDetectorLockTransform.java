/*
 * Rewrites the single String-taking constructor of the ThreadingDetector class node so that its
 * Semaphore and ReentrantLock fields are filled by static factory calls instead of direct
 * allocations. apply first finds that constructor, then scans it for NEW of either type and checks
 * each hit with site, which demands the exact sequence ALOAD 0, NEW, DUP, optional ICONST_1,
 * INVOKESPECIAL <init>, PUTFIELD. Only when exactly one valid site of each kind exists does
 * replace edit the instruction list. Every other outcome returns an unchanged Result with a
 * reason, which ThreadingDetectorPatchGuard.postApply logs and uses to set its active flag.
 */
package dev.runtimememory;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Precisely swaps the two eager lock allocations in ThreadingDetector for lazy factory calls. */
public final class ThreadingDetectorLockTransform {
    /**
     * Internal slash-separated names, the form ASM uses for ClassNode.name, instruction owners and
     * TypeInsnNode descriptors.
     */
    private static final String TARGET = "net/minecraft/util/ThreadingDetector";
    private static final String FACTORY = "dev/runtimememory/ThreadingDetectorLockFactory";
    private static final String SEMAPHORE = "java/util/concurrent/Semaphore";
    private static final String TRACE = "java/util/concurrent/locks/ReentrantLock";

    private ThreadingDetectorLockTransform() {
    }

    /**
     * changed is true only on the path that rewrote both sites; reason is a human-readable log
     * message.
     */
    public record Result(boolean changed, String reason) {
    }

    public static Result apply(ClassNode node) {
        if (!TARGET.equals(node.name)) {
            return new Result(false, "unknown class");
        }
        // Only the constructor with descriptor (String)V counts; zero matches or more than one
        // both reject the class untouched.
        List<MethodNode> ctors = node.methods.stream().filter(method ->
                method.name.equals("<init>") && method.desc.equals("(Ljava/lang/String;)V")).toList();
        if (ctors.size() != 1) {
            return new Result(false, "expected one original constructor");
        }
        MethodNode ctor = ctors.get(0);
        List<Site> semaphores = new ArrayList<>();
        List<Site> traces = new ArrayList<>();
        // The whole list is scanned and validated before any edit, so a bad second site can never
        // leave a half-rewritten constructor.
        for (AbstractInsnNode instruction : ctor.instructions) {
            if (!(instruction instanceof TypeInsnNode type)
                    || type.getOpcode() != Opcodes.NEW
                    || !(type.desc.equals(SEMAPHORE) || type.desc.equals(TRACE))) {
                continue;
            }
            Site site = site(node, type);
            // One NEW of either type in an unexpected shape aborts the whole transform instead of
            // being skipped.
            if (site == null) {
                return new Result(false, "changed allocation sequence");
            }
            (type.desc.equals(SEMAPHORE) ? semaphores : traces).add(site);
        }
        // For example, two Semaphore allocations give a size of 2 and are rejected, as is a
        // constructor with none.
        if (semaphores.size() != 1 || traces.size() != 1) {
            return new Result(false, "expected exactly one Semaphore and one ReentrantLock site");
        }
        // The semaphore factory takes the receiver plus the int permit count that ICONST_1 already
        // pushes; the trace-lock factory takes only the receiver.
        replace(ctor, semaphores.get(0), "semaphore", "(Ljava/lang/Object;I)Ljava/util/concurrent/Semaphore;");
        replace(ctor, traces.get(0), "traceLock", "(Ljava/lang/Object;)Ljava/util/concurrent/locks/ReentrantLock;");
        return new Result(true, "replaced exactly two original lock allocations");
    }

    /**
     * Returns null on any deviation. The semaphore shape needs ICONST_1, <init>(I)V and a
     * Semaphore-typed field; the lock shape needs <init>()V and a field declared as Lock, although
     * a ReentrantLock is allocated.
     */
    private static Site site(ClassNode node, TypeInsnNode allocation) {
        if (!(previous(allocation) instanceof VarInsnNode receiver)
                || receiver.getOpcode() != Opcodes.ALOAD || receiver.var != 0) {
            return null;
        }
        AbstractInsnNode afterNew = next(allocation);
        if (afterNew == null || afterNew.getOpcode() != Opcodes.DUP) {
            return null;
        }
        boolean semaphore = allocation.desc.equals(SEMAPHORE);
        AbstractInsnNode cursor = next(afterNew);
        if (semaphore) {
            if (cursor == null || cursor.getOpcode() != Opcodes.ICONST_1) {
                return null;
            }
            cursor = next(cursor);
        }
        if (!(cursor instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKESPECIAL
                || !call.owner.equals(allocation.desc) || !call.name.equals("<init>") || call.itf
                || !call.desc.equals(semaphore ? "(I)V" : "()V")) {
            return null;
        }
        AbstractInsnNode store = next(cursor);
        // The field is accepted under either of the two listed names, and its owner must be the
        // class being transformed.
        if (!(store instanceof FieldInsnNode field) || field.getOpcode() != Opcodes.PUTFIELD
                || !field.owner.equals(node.name)
                || !field.desc.equals(semaphore ? "Ljava/util/concurrent/Semaphore;" : "Ljava/util/concurrent/locks/Lock;")
                || (!field.name.equals(semaphore ? "lock" : "stackTraceLock")
                && !field.name.equals(semaphore ? "f_199409_" : "f_199410_"))) {
            return null;
        }
        // Keeps NEW, DUP and the constructor call, the three nodes replace edits; ALOAD 0,
        // ICONST_1 and PUTFIELD stay as they are.
        return new Site(allocation, afterNew, call);
    }

    /**
     * Stack trace for the semaphore: before, ALOAD 0, NEW, DUP, ICONST_1, INVOKESPECIAL leaves
     * [this, sem] for PUTFIELD. After, ALOAD 0, ALOAD 0, ICONST_1, INVOKESTATIC
     * semaphore(Object,int) leaves [this, sem] as well, so the stack stays balanced.
     */
    private static void replace(MethodNode ctor, Site site, String name, String desc) {
        // The NEW node becomes a second ALOAD 0, which pushes the receiver as the factory's first
        // argument.
        ctor.instructions.set(site.allocation(), new VarInsnNode(Opcodes.ALOAD, 0));
        // DUP goes because the factory returns a finished instance, so no uninitialized reference
        // has to be kept for <init>.
        ctor.instructions.remove(site.duplicate());
        ctor.instructions.set(site.constructor(), new MethodInsnNode(
                Opcodes.INVOKESTATIC, FACTORY, name, desc, false));
    }

    /**
     * Skips pseudo-instructions with negative opcodes (labels, line numbers, frames), so debug
     * info between real instructions does not break matching; returns null at either end of the
     * list.
     */
    private static AbstractInsnNode next(AbstractInsnNode node) {
        do {
            node = node.getNext();
        } while (node != null && node.getOpcode() < 0);
        return node;
    }

    private static AbstractInsnNode previous(AbstractInsnNode node) {
        do {
            node = node.getPrevious();
        } while (node != null && node.getOpcode() < 0);
        return node;
    }

    private record Site(TypeInsnNode allocation, AbstractInsnNode duplicate, MethodInsnNode constructor) {
    }
}
