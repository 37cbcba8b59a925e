/*
 * Builds the strings "Sampler0" to "Sampler11" once, when the class loads, and returns them by
 * index. Any other index, including a negative one, gets a new concatenated string on every call.
 */
package dev.runtimememory;

/**
 * Sampler uniform names for VertexBuffer's draw loop, which SamplerNameTransform calls in place of the
 * "Sampler" + index concat. The slots the loop covers return one shared String each.
 */
public final class SamplerNames {
  private static final String[] NAMES = new String[12];

  static {
    for (int index = 0; index < NAMES.length; index++) NAMES[index] = "Sampler" + index;
  }

  private SamplerNames() {}

  public static String forIndex(int index) {
    return index >= 0 && index < NAMES.length ? NAMES[index] : "Sampler" + index;
  }
}
