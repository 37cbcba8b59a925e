package dev.runtimememory;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** Target of the constructor substitution in the Oculus owner class. */
public final class OculusBufferFactory {
    private OculusBufferFactory() {
    }

    /**
     * Returns null only for a SegmentedBufferBuilder asking for INITIAL_SIZE bytes while the guard is
     * active. Every other call allocates normally.
     */
    public static BufferBuilder create(Object owner, int size) {
        if (OculusOwnerPatchGuard.isActive()
                && size == OculusOwnerConstructorTransform.INITIAL_SIZE
                && owner.getClass()
                        .getName()
                        .equals(OculusOwnerConstructorTransform.TARGET.replace('/', '.'))) {
            return null;
        }
        return new BufferBuilder(size);
    }
}
