// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.BufferBuilderExt: what SegmentedBufferBuilder needs
// from BufferBuilder to join two triangle strips in one segment (added by mixin.MixinBufferBuilder).
package net.irisshaders.batchedentityrendering.impl;

public interface BufferBuilderExt {
    /** Repeats the last vertex now and the next vertex once it ends, so the joint draws only degenerate triangles. */
    void splitStrip();
}
