package dev.runtimememory;

/** Reports whether a vertex buffer's GPU allocation is deferred. */
public interface DeferredVertexBufferState {
    /**
     * True while the GPU allocation for this buffer has not been made.
     */
    boolean runtimeMemory$gpuDeferred();
}
