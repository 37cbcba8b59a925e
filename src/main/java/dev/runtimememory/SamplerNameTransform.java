package dev.runtimememory;

import java.util.List;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Replaces one exact VertexBuffer sampler-name concat with a SamplerNames.forIndex call. */
public final class SamplerNameTransform {
  public static final String TARGET =
      "com/mojang/blaze3d/vertex/VertexBuffer";
  public static final String DRAW_DESCRIPTOR =
      "(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/client/renderer/ShaderInstance;)V";
  public static final String NAME_DESCRIPTOR = "(I)Ljava/lang/String;";
  private static final String BOOTSTRAP_DESCRIPTOR =
      "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;"
          + "Ljava/lang/invoke/MethodType;Ljava/lang/String;"
          + "[Ljava/lang/Object;)Ljava/lang/invoke/CallSite;";

  private SamplerNameTransform() {}
  public record Result(boolean changed, String reason) {}

  public static Result apply(ClassNode target) {
    if (!TARGET.equals(target.name)) return new Result(false, "unknown target");
    List<MethodNode> draws = target.methods.stream().filter(method -> (method.name.equals("_drawWithShader")
        || method.name.equals("m_166876_"))
        && DRAW_DESCRIPTOR.equals(method.desc)).toList();
    if (draws.size() != 1) return new Result(false, "expected one draw method, found " + draws.size());
    MethodNode draw = draws.get(0);
    if ((draw.access & (Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT))
        != Opcodes.ACC_PRIVATE) {
      return new Result(false, "unknown draw access");
    }

    InvokeDynamicInsnNode site = null;
    int count = 0;
    for (AbstractInsnNode instruction : draw.instructions) {
      if (instruction instanceof InvokeDynamicInsnNode concat && isSamplerConcat(concat)) {
        site = concat;
        count++;
      }
    }
    if (count != 1) return new Result(false, "expected one sampler concat, found " + count);
    if (!isVanillaSamplerLoop(site)) return new Result(false, "unknown sampler loop shape");

    draw.instructions.set(site, new MethodInsnNode(
        Opcodes.INVOKESTATIC,
        "dev/runtimememory/SamplerNames",
        "forIndex",
        NAME_DESCRIPTOR,
        false));
    return new Result(true, "replaced one sampler concat");
  }

  private static boolean isSamplerConcat(InvokeDynamicInsnNode concat) {
    Handle bootstrap = concat.bsm;
    return "makeConcatWithConstants".equals(concat.name) && NAME_DESCRIPTOR.equals(concat.desc)
        && bootstrap.getTag() == Opcodes.H_INVOKESTATIC && !bootstrap.isInterface()
        && "java/lang/invoke/StringConcatFactory".equals(bootstrap.getOwner())
        && "makeConcatWithConstants".equals(bootstrap.getName())
        && BOOTSTRAP_DESCRIPTOR.equals(bootstrap.getDesc())
        && concat.bsmArgs.length == 1 && "Sampler\u0001".equals(concat.bsmArgs[0]);
  }

  private static boolean isVanillaSamplerLoop(InvokeDynamicInsnNode concat) {
    AbstractInsnNode loadIndex = previous(concat);
    if (!(loadIndex instanceof VarInsnNode index) || loadIndex.getOpcode() != Opcodes.ILOAD) {
      return false;
    }
    AbstractInsnNode loadShader = previous(index);
    if (!(loadShader instanceof VarInsnNode shader) || loadShader.getOpcode() != Opcodes.ALOAD
        || shader.var != 3) {
      return false;
    }
    AbstractInsnNode storeTexture = previous(shader);
    if (!(storeTexture instanceof VarInsnNode texture)
        || storeTexture.getOpcode() != Opcodes.ISTORE) {
      return false;
    }
    if (!call(previous(texture), Opcodes.INVOKESTATIC,
        "com/mojang/blaze3d/systems/RenderSystem", "getShaderTexture", "(I)I")) {
      return false;
    }
    AbstractInsnNode textureIndex = previous(previous(texture));
    if (!variable(textureIndex, Opcodes.ILOAD, index.var)) return false;

    AbstractInsnNode limitJump = previous(textureIndex);
    AbstractInsnNode limit = previous(limitJump);
    if (!(limitJump instanceof JumpInsnNode jump) || jump.getOpcode() != Opcodes.IF_ICMPGE
        || !(limit instanceof IntInsnNode bound) || bound.getOpcode() != Opcodes.BIPUSH
        || bound.operand != 12
        || !variable(previous(bound), Opcodes.ILOAD, index.var)) {
      return false;
    }
    AbstractInsnNode argument = next(concat);
    if (!variable(argument, Opcodes.ILOAD, texture.var)
        || !call(next(argument), Opcodes.INVOKESTATIC, "java/lang/Integer",
        "valueOf", "(I)Ljava/lang/Integer;")) {
      return false;
    }
    AbstractInsnNode setSampler = next(next(argument));
    if (!call(setSampler, Opcodes.INVOKEVIRTUAL,
        "net/minecraft/client/renderer/ShaderInstance", "setSampler",
        "(Ljava/lang/String;Ljava/lang/Object;)V")
        && !call(setSampler, Opcodes.INVOKEVIRTUAL,
        "net/minecraft/client/renderer/ShaderInstance", "m_173350_",
        "(Ljava/lang/String;Ljava/lang/Object;)V")) {
      return false;
    }
    AbstractInsnNode increment = next(setSampler);
    return increment instanceof IincInsnNode step && step.var == index.var
        && step.incr == 1;
  }

  private static boolean call(AbstractInsnNode instruction,
      int opcode, String owner, String name, String desc) {
    return instruction instanceof MethodInsnNode method
        && method.getOpcode() == opcode && !method.itf
        && owner.equals(method.owner) && name.equals(method.name)
        && desc.equals(method.desc);
  }

  private static boolean variable(AbstractInsnNode instruction, int opcode, int slot) {
    return instruction instanceof VarInsnNode variable
        && variable.getOpcode() == opcode && variable.var == slot;
  }

  private static AbstractInsnNode previous(AbstractInsnNode instruction) {
    if (instruction == null) return null;
    do {
      instruction = instruction.getPrevious();
    } while (instruction != null && instruction.getOpcode() < 0);
    return instruction;
  }

  private static AbstractInsnNode next(AbstractInsnNode instruction) {
    if (instruction == null) return null;
    do {
      instruction = instruction.getNext();
    } while (instruction != null && instruction.getOpcode() < 0);
    return instruction;
  }
}
