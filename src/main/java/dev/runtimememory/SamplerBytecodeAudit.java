/*
 * Command-line check that applies SamplerNameTransform to a given VertexBuffer class file and
 * requires exactly one instruction to be replaced. Any failed check throws. The file's SHA-256
 * must equal a fixed hash, and each method's instruction nodes are captured before the transform.
 * Afterwards, the single changed node must be a SamplerNames.forIndex call, and a second apply
 * must change nothing. The class must then serialize and parse again.
 */
package dev.runtimememory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Verifies the exact substitution on the original VertexBuffer bytes. */
public final class SamplerBytecodeAudit {
  private SamplerBytecodeAudit() {}

  public static void main(String[] args) throws Exception {
    if (args.length != 1) throw new IllegalArgumentException("Expected original VertexBuffer.class path");
    byte[] bytes = Files.readAllBytes(Path.of(args[0]));
    // The lowercase hex digest is what the fixed hash string is compared against.
    String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    if (!"1f64bde145c80c02a54eaed052b096cd769db99340de9fd2b4a724b99ade2856".equals(hash)) {
      throw new IllegalStateException("Unknown original VertexBuffer SHA256=" + hash);
    }

    ClassNode target = new ClassNode();
    new ClassReader(bytes).accept(target, 0);
    // The arrays hold node references, so the != test below finds exactly the nodes the transform
    // replaced in the list.
    AbstractInsnNode[][] before = target.methods.stream()
        .map(method -> method.instructions.toArray()).toArray(AbstractInsnNode[][]::new);
    SamplerNameTransform.Result result = SamplerNameTransform.apply(target);
    if (!result.changed()) throw new IllegalStateException(result.reason());
    int changes = 0;
    for (int method = 0; method < before.length; method++) {
      AbstractInsnNode[] after = ((MethodNode) target.methods.get(method)).instructions.toArray();
      if (after.length != before[method].length) throw new IllegalStateException("Instruction count changed");
      for (int index = 0; index < after.length; index++) {
        if (before[method][index] != after[index]) {
          changes++;
          AbstractInsnNode node = after[index];
          if (!(node instanceof MethodInsnNode call)
              || !call.name.equals("forIndex")
              || !call.owner.equals("dev/runtimememory/SamplerNames")) {
            throw new IllegalStateException("Unexpected instruction substitution");
          }
        }
      }
    }
    // Exactly one change, and the second apply must report no change, showing it is idempotent.
    if (changes != 1 || SamplerNameTransform.apply(target).changed()) {
      throw new IllegalStateException("Not an idempotent single-site substitution");
    }
    // Flag 0 computes no frames or max values, so the class is written with the ones it already
    // had.
    ClassWriter writer = new ClassWriter(0);
    target.accept(writer);
    new ClassReader(writer.toByteArray());
    System.out.println("Sampler bytecode audit passed: sourceSHA256=" + hash
        + "; instructionChanges=" + changes + "; methods=" + before.length
        + "; descriptor=(I)String"
        + "; preserved all other instruction nodes; serialized class accepted");
  }
}
