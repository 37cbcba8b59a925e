/*
 * Declares one method, runtimeMemory$compactUnihex, with no arguments or result.
 */
package dev.runtimememory;

public interface UnihexGlyphStorage {
    void runtimeMemory$compactUnihex();
}
