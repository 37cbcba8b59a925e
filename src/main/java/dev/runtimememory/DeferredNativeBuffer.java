package dev.runtimememory;

import java.nio.ByteBuffer;
import java.util.function.IntFunction;

/** Allocates a buffer of the given capacity only on first use, then returns the same buffer. */
public final class DeferredNativeBuffer {
    private final int capacity;
    private ByteBuffer value;

    /**
     * Capacity must be positive. It is fixed for the buffer's life.
     */
    public DeferredNativeBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("Deferred capacity must be positive");
        }
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    /**
     * Synchronized so concurrent first calls allocate once. If the allocator returns null, the
     * next call retries.
     */
    public synchronized ByteBuffer materialize(IntFunction<ByteBuffer> allocator) {
        if (value == null) {
            value = allocator.apply(capacity);
        }
        return value;
    }
}
