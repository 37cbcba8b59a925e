// Stand-in for Oculus's mixin on Minecraft's BufferBuilder: memory tracking and release for SegmentedBufferBuilder
// (sizes and freeAndDeleteBuffer, called by the runtime_memory mod) and the strip joint it needs.
package net.irisshaders.batchedentityrendering.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import net.irisshaders.batchedentityrendering.impl.BufferBuilderExt;
import net.irisshaders.batchedentityrendering.impl.MemoryTrackingBuffer;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BufferBuilder.class, remap = false)
public abstract class MixinBufferBuilder implements MemoryTrackingBuffer, BufferBuilderExt {
    @Shadow(remap = false)
    private ByteBuffer f_85648_;
    @Shadow(remap = false)
    private int nextElementByte;
    @Shadow(remap = false)
    private int vertices;
    @Shadow(remap = false)
    private VertexFormat format;

    @Unique
    private boolean iris$repeatNextVertex;

    @Shadow(remap = false)
    public abstract void putBulkData(ByteBuffer vertices);

    @Override
    public int getAllocatedSize() {
        return iris$buffer().capacity();
    }

    @Override
    public int getUsedSize() {
        iris$buffer();
        return nextElementByte;
    }

    @Override
    public void freeAndDeleteBuffer() {
        if (f_85648_ != null) {
            MemoryUtil.memFree(f_85648_);
            f_85648_ = null;
        }
    }

    @Override
    public void splitStrip() {
        if (vertices > 0) {
            iris$repeatLastVertex();
            iris$repeatNextVertex = true;
        }
    }

    @Inject(method = "m_5752_", remap = false, at = @At("RETURN"))
    private void iris$afterEndVertex(CallbackInfo callback) {
        if (iris$repeatNextVertex) {
            iris$repeatNextVertex = false;
            iris$repeatLastVertex();
        }
    }

    @Unique
    private void iris$repeatLastVertex() {
        int size = format.m_86020_();
        ByteBuffer copy = ByteBuffer.allocate(size);
        copy.put(0, f_85648_, nextElementByte - size, size);
        putBulkData(copy);
    }

    @Unique
    private ByteBuffer iris$buffer() {
        if (f_85648_ == null) {
            throw new IllegalStateException("BufferBuilder memory was freed");
        }
        return f_85648_;
    }
}
