/*
 * Zeroes a ByteBuffer's full capacity through a duplicate, long-sized writes then single bytes,
 * leaving the original's position and limit unchanged.
 */
package dev.runtimememory;

import java.nio.ByteBuffer;

final class OculusAuditBuffers {
    private OculusAuditBuffers() {}

    static void zeroInitialCapacity(ByteBuffer original) {
        ByteBuffer zero = original.duplicate();
        zero.clear();
        while (zero.remaining() >= Long.BYTES) zero.putLong(0L);
        while (zero.hasRemaining()) zero.put((byte) 0);
    }
}
