// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.MemoryTrackingBuffer, written from the runtime_memory
// mod's calls (sizes and release of a segmented buffer); Oculus adds it to BufferBuilder with mixin.MixinBufferBuilder.
package net.irisshaders.batchedentityrendering.impl;

public interface MemoryTrackingBuffer {
    int getAllocatedSize();

    int getUsedSize();

    void freeAndDeleteBuffer();
}
