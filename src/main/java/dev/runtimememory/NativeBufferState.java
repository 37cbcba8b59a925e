/*
 * Reports whether a buffer's native memory is allocated, and its capacity.
 */
package dev.runtimememory;

public interface NativeBufferState {
    boolean runtimeMemory$nativeAllocated();

    int runtimeMemory$nativeCapacity();
}
