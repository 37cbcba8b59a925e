/*
 * Reduces a class to an order-sensitive flat list of its structural bytecode facts, and two
 * classes match when their lists are equal. shape records the class header, then each field, then
 * for each method its header, its real instructions with their operands and its try-catch ranges,
 * putting a count before each variable-length run. Labels become the index of the real instruction
 * that follows them, so branch targets compare by position. Line numbers, frames, signatures,
 * annotations, local variable tables and maxStack/maxLocals are not recorded.
 */
package dev.runtimememory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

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
 * Compares the complete semantic bytecode shape of Oculus's pinned owner. The
 * comparison deliberately ignores ASM label identity and frame metadata while
 * preserving every real instruction operand, member, descriptor, and order.
 */
public final class OculusOwnerBytecode {
    private OculusOwnerBytecode() {}

    /**
     * Both classes are reduced by the same walk, so fields, methods and instructions must also
     * appear in the same order for this to return true.
     */
    public static boolean sameShape(ClassNode expected, ClassNode actual) {
        return shape(expected).equals(shape(actual));
    }

    private static List<Object> shape(ClassNode node) {
        List<Object> result = new ArrayList<>();
        result.add(node.version);
        result.add(node.access);
        result.add(node.name);
        result.add(node.superName);
        result.add(new ArrayList<>(node.interfaces));
        // Each count comes before its run of values, which keeps the boundaries between runs fixed
        // in the flat list.
        result.add(node.fields.size());
        for (FieldNode field : node.fields) {
            result.add(field.access);
            result.add(field.name);
            result.add(field.desc);
            result.add(field.value);
        }
        result.add(node.methods.size());
        for (MethodNode method : node.methods) {
            result.add(method.access);
            result.add(method.name);
            result.add(method.desc);
            result.add(new ArrayList<>(method.exceptions));
            // Each label maps to the number of real instructions before it. For example, a label
            // just before the third real instruction maps to 2, and two labels with nothing real
            // between them share one number.
            IdentityHashMap<LabelNode, Integer> labels = new IdentityHashMap<>();
            int position = 0;
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof LabelNode label) labels.put(label, position);
                // Only nodes with a non-negative opcode are real instructions; LabelNode,
                // LineNumberNode and FrameNode report -1, so they are neither counted here nor
                // emitted below.
                if (instruction.getOpcode() >= 0) position++;
            }
            // After the loop, position equals the method's real instruction count.
            result.add(position);
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction.getOpcode() < 0) continue;
                result.add(instruction.getType());
                result.add(instruction.getOpcode());
                if (instruction instanceof FieldInsnNode field) {
                    result.add(field.owner);
                    result.add(field.name);
                    result.add(field.desc);
                } else if (instruction instanceof MethodInsnNode call) {
                    result.add(call.owner);
                    result.add(call.name);
                    result.add(call.desc);
                    result.add(call.itf);
                } else if (instruction instanceof TypeInsnNode type) {
                    result.add(type.desc);
                } else if (instruction instanceof VarInsnNode variable) {
                    result.add(variable.var);
                } else if (instruction instanceof IntInsnNode constant) {
                    result.add(constant.operand);
                } else if (instruction instanceof LdcInsnNode loaded) {
                    result.add(loaded.cst);
                } else if (instruction instanceof IincInsnNode increment) {
                    result.add(increment.var);
                    result.add(increment.incr);
                } else if (instruction instanceof JumpInsnNode jump) {
                    // Jump, switch and try-catch targets are written as positions from the labels
                    // map, so identical code with different label objects still matches.
                    result.add(labels.get(jump.label));
                } else if (instruction instanceof InvokeDynamicInsnNode dynamic) {
                    result.add(dynamic.name);
                    result.add(dynamic.desc);
                    result.add(dynamic.bsm);
                    // bsmArgs is an array, and array equals compares identity, so it is wrapped in
                    // a list to compare element by element.
                    result.add(List.of(dynamic.bsmArgs));
                } else if (instruction instanceof TableSwitchInsnNode table) {
                    result.add(table.min);
                    result.add(table.max);
                    result.add(labels.get(table.dflt));
                    // The number of table labels is fixed by max - min + 1, so no separate count
                    // is needed; for lookup switches the length of the key list plays that role.
                    for (LabelNode label : table.labels) result.add(labels.get(label));
                } else if (instruction instanceof LookupSwitchInsnNode lookup) {
                    result.add(new ArrayList<>(lookup.keys));
                    result.add(labels.get(lookup.dflt));
                    for (LabelNode label : lookup.labels) result.add(labels.get(label));
                } else if (instruction instanceof MultiANewArrayInsnNode array) {
                    result.add(array.desc);
                    result.add(array.dims);
                }
            }
            // Each handler range is compared by its start, end and handler positions plus the
            // caught type, which ASM leaves null for a catch-all block.
            result.add(method.tryCatchBlocks.size());
            for (TryCatchBlockNode block : method.tryCatchBlocks) {
                result.add(labels.get(block.start));
                result.add(labels.get(block.end));
                result.add(labels.get(block.handler));
                result.add(block.type);
            }
        }
        return result;
    }
}
