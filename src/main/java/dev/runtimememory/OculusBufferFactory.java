package dev.runtimememory;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** Target of the constructor substitution in the Oculus owner class. */
public final class OculusBufferFactory {
    private OculusBufferFactory() {
    }

    /**
     * Returns null only for a SegmentedBufferBuilder asking for 524288 bytes while the guard is
     * active. Every other call allocates normally.
     */
    public static BufferBuilder create(Object owner, int size) {
        if (OculusOwnerPatchGuard.isActive()
                && size == 524288
                && owner.getClass()
                        .getName()
                        .equals("net/irisshaders/batchedentityrendering/impl/SegmentedBufferBuilder"
                                .replace('/', '.'))) {
            return null;
        }
        return new BufferBuilder(size);
    }
}
