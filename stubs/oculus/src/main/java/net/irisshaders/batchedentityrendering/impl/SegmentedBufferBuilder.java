// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.SegmentedBufferBuilder, written from the
// runtime_memory mod's calls (OculusBufferAudit) and the shapes OculusLazyBufferMixin and
// OculusOwnerConstructorTransform expect: one no-argument constructor doing this.buffer = new BufferBuilder(524288).
package net.irisshaders.batchedentityrendering.impl;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class SegmentedBufferBuilder implements MultiBufferSource, MemoryTrackingBuffer {
    private final BufferBuilder buffer;
    private final List<BufferSegment> segments = new ArrayList<>();
    private RenderType currentType;

    public SegmentedBufferBuilder() {
        this.buffer = new BufferBuilder(524288);
    }

    /** A change of render type closes the current segment; the same strip type joins the open one. */
    @Override
    public VertexConsumer m_6299_(RenderType type) {
        if (type != currentType) {
            finishSegment();
            buffer.m_166779_(type.mode(), type.format());
            currentType = type;
        } else if (type.mode() == VertexFormat.Mode.TRIANGLE_STRIP) {
            ((BufferBuilderExt) buffer).splitStrip();
        }
        return buffer;
    }

    /** Closes the open segment and hands over every finished one. */
    public List<BufferSegment> getSegments() {
        finishSegment();
        List<BufferSegment> finished = new ArrayList<>(segments);
        segments.clear();
        return finished;
    }

    /** Closes the open segment and hands over the finished ones of one transparency type, keeping the others. */
    public List<BufferSegment> getSegmentsForType(TransparencyType transparency) {
        finishSegment();
        List<BufferSegment> matching = new ArrayList<>();
        for (Iterator<BufferSegment> iterator = segments.iterator(); iterator.hasNext(); ) {
            BufferSegment segment = iterator.next();
            if (((BlendingStateHolder) segment.type()).getTransparencyType() == transparency) {
                matching.add(segment);
                iterator.remove();
            }
        }
        return matching;
    }

    @Override
    public int getAllocatedSize() {
        return ((MemoryTrackingBuffer) buffer).getAllocatedSize();
    }

    @Override
    public int getUsedSize() {
        return ((MemoryTrackingBuffer) buffer).getUsedSize();
    }

    @Override
    public void freeAndDeleteBuffer() {
        ((MemoryTrackingBuffer) buffer).freeAndDeleteBuffer();
    }

    private void finishSegment() {
        if (currentType == null) {
            return;
        }
        if (currentType.sortOnUpload()) {
            buffer.m_277127_(VertexSorting.f_276450_);
        }
        BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
        if (rendered != null) {
            segments.add(new BufferSegment(rendered, currentType));
        }
        currentType = null;
    }
}
