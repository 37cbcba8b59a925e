// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.CodepointMap, written from the runtime_memory mod's calls.
package net.minecraft.client.gui.font;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

/** Codepoint-keyed map: 256-entry blocks allocated only for the pages that hold a value. */
public class CodepointMap<T> {
    private static final int PAGES = 0x110000 >> 8;
    private final Object[][] blocks = new Object[PAGES][];

    /** Stores value for codepoint and returns the previous one. */
    @SuppressWarnings("unchecked")
    public T put(int codepoint, T value) {
        Object[] block = blocks[codepoint >> 8];
        if (block == null) {
            block = blocks[codepoint >> 8] = new Object[256];
        }
        Object previous = block[codepoint & 0xFF];
        block[codepoint & 0xFF] = value;
        return (T) previous;
    }

    /** get: null for an absent or out-of-range codepoint */
    @SuppressWarnings("unchecked")
    public T m_284412_(int codepoint) {
        if (codepoint < 0 || codepoint >= 0x110000) {
            return null;
        }
        Object[] block = blocks[codepoint >> 8];
        return block == null ? null : (T) block[codepoint & 0xFF];
    }

    /** keySet */
    public IntSet m_284498_() {
        IntOpenHashSet keys = new IntOpenHashSet();
        for (int page = 0; page < PAGES; page++) {
            Object[] block = blocks[page];
            for (int i = 0; block != null && i < 256; i++) {
                if (block[i] != null) {
                    keys.add(page << 8 | i);
                }
            }
        }
        return keys;
    }

    /** clear */
    public void m_284192_() {
        java.util.Arrays.fill(blocks, null);
    }
}
