package dev.runtimememory;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** View of an owner whose inner buffer may not be materialized yet. */
public interface OculusLazyBufferState {
    /**
     * True while the inner buffer has not yet been materialized.
     */
    boolean runtimeMemory$oculusPending();

    /** Materializes the inner buffer if needed and returns it. */
    BufferBuilder runtimeMemory$oculusMaterialize();
}
