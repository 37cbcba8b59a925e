/*
 * Rewrites the single no-argument constructor of the target class so that its buffer field is
 * filled by a static factory call instead of by constructing the builder inline. apply rejects,
 * with a reason in its Result, any class whose name, constructor set, builder allocation count or
 * exact surrounding instruction sequence differs from the expected pattern. It edits the
 * instruction list in place only after every check passes. previous and next step over labels,
 * line numbers and frames, so the pattern checks see only real instructions.
 */
package dev.runtimememory;

import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Converts the pinned owner constructor's BufferBuilder allocation into the
 * deferred factory; no other initializer moves.
 */
public final class OculusOwnerConstructorTransform {
    public static final String TARGET = "net/irisshaders/batchedentityrendering/impl/SegmentedBufferBuilder";
    public static final String BUILDER = "com/mojang/blaze3d/vertex/BufferBuilder";
    /**
     * 512 * 1024 is 524,288; INITIAL_CAPACITY is six times that, 3,145,728.
     */
    public static final int INITIAL_SIZE = 512 * 1024;
    public static final int INITIAL_CAPACITY = INITIAL_SIZE * 6;

    private OculusOwnerConstructorTransform() {}

    public record Result(boolean changed, String reason) {}

    public static Result apply(ClassNode owner) {
        if (!TARGET.equals(owner.name)) return new Result(false, "unknown owner");
        List<MethodNode> constructors = owner.methods.stream()
                .filter(method -> method.name.equals("<init>")).toList();
        if (constructors.size() != 1 || !constructors.get(0).desc.equals("()V")) {
            return new Result(false, "unknown constructors");
        }
        MethodNode constructor = constructors.get(0);
        MethodInsnNode initializer = null;
        int initializers = 0;
        int allocations = 0;
        for (AbstractInsnNode instruction : constructor.instructions) {
            if (instruction instanceof TypeInsnNode type
                    && type.getOpcode() == Opcodes.NEW && BUILDER.equals(type.desc)) allocations++;
            if (instruction instanceof MethodInsnNode call
                    && BUILDER.equals(call.owner) && call.name.equals("<init>")) {
                initializer = call;
                initializers++;
            }
        }
        // Requiring exactly one NEW and one constructor call on the builder means the pattern
        // below cannot be one of several allocations. The count test also short-circuits before
        // initializer could be null.
        if (initializers != 1 || allocations != 1 || initializer.getOpcode() != Opcodes.INVOKESPECIAL
                || !initializer.desc.equals("(I)V") || initializer.itf) {
            return new Result(false, "expected one builder allocation");
        }
        // Walking back from the call must find, in real-instruction order, ALOAD 0, NEW builder,
        // DUP and LDC 524288, followed after the call by PUTFIELD buffer; the constant arrives as
        // LDC because it lies beyond SIPUSH's range.
        AbstractInsnNode size = previous(initializer);
        AbstractInsnNode duplicate = previous(size);
        AbstractInsnNode allocation = previous(duplicate);
        if (!(size instanceof LdcInsnNode constant) || !Integer.valueOf(INITIAL_SIZE).equals(constant.cst)
                || duplicate == null || duplicate.getOpcode() != Opcodes.DUP
                || !(allocation instanceof TypeInsnNode type)
                || type.getOpcode() != Opcodes.NEW || !BUILDER.equals(type.desc)
                || !(previous(allocation) instanceof VarInsnNode self)
                || self.getOpcode() != Opcodes.ALOAD || self.var != 0
                || !(next(initializer) instanceof FieldInsnNode field)
                || field.getOpcode() != Opcodes.PUTFIELD || !TARGET.equals(field.owner)
                || !field.name.equals("buffer") || !field.desc.equals("L" + BUILDER + ";")) {
            return new Result(false, "unknown builder assignment shape");
        }
        // The result is ALOAD 0, ALOAD 0, LDC, INVOKESTATIC create, PUTFIELD buffer. The first
        // this stays for the PUTFIELD, the inserted one becomes the Object argument, and the
        // returned builder takes the place NEW and DUP held. The stack peaks at three slots
        // instead of four, so the existing max stack still suffices.
        constructor.instructions.insertBefore(size, new VarInsnNode(Opcodes.ALOAD, 0));
        constructor.instructions.remove(allocation);
        constructor.instructions.remove(duplicate);
        constructor.instructions.set(initializer, new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "dev/runtimememory/OculusBufferFactory",
                "create",
                "(Ljava/lang/Object;I)Lcom/mojang/blaze3d/vertex/BufferBuilder;",
                false));
        return new Result(true, "deferred one original private builder assignment");
    }

    /**
     * Returns the nearest earlier node with a real opcode, or null at the start of the list or for
     * null input, which lets the chained checks above fail on short methods instead of throwing.
     */
    private static AbstractInsnNode previous(AbstractInsnNode instruction) {
        if (instruction == null) return null;
        do instruction = instruction.getPrevious(); while (instruction != null && instruction.getOpcode() < 0);
        return instruction;
    }

    /**
     * Same as previous, moving forward.
     */
    private static AbstractInsnNode next(AbstractInsnNode instruction) {
        if (instruction == null) return null;
        do instruction = instruction.getNext(); while (instruction != null && instruction.getOpcode() < 0);
        return instruction;
    }
}
