// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder, written from the runtime_memory mod's calls
// (NativeRendererAudit, NativeBufferSafety's method list, LazyNativeBufferMixin's targets) and the Oculus stand-in's.
// Vertices are written as bytes in the batch's format into one native buffer; each finished batch stays in that
// buffer until it is released. Quads get an index buffer (6 indices per quad), sorted when a VertexSorting is set.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.MemoryTracker;
import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;
import java.util.function.IntConsumer;

import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

public class BufferBuilder implements BufferVertexConsumer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private ByteBuffer f_85648_;
    private int renderedBufferCount;
    private int renderedBufferPointer;
    private int nextElementByte;
    private int vertices;
    private VertexFormatElement currentElement;
    private int elementIndex;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;
    private Vector3f[] sortingPoints;
    private VertexSorting sorting;
    private boolean indexOnly;
    private int indexPointer;

    public BufferBuilder(int capacity) {
        this.f_85648_ = MemoryTracker.m_182527_(capacity * 6);
    }

    private void m_85665_() {
        m_85722_(format.m_86020_());
    }

    private void m_85722_(int amount) {
        int capacity = f_85648_.capacity();
        if (nextElementByte + amount <= capacity) return;
        int grown = capacity + m_85725_(amount);
        LOGGER.debug("Needed to grow BufferBuilder buffer: Old size {} bytes, new size {} bytes.", capacity, grown);
        f_85648_ = MemoryTracker.resize(f_85648_, grown);
    }

    /** Growth step: at least the amount, in whole 2 MiB blocks. */
    private static int m_85725_(int amount) {
        int block = 2097152;
        // An amount of 0 gives 0 here, where Minecraft's version returns one full 2 MiB block;
        // other amounts round up alike, so 5 bytes gives 2097152.
        return (amount + block - 1) / block * block;
    }

    public void m_277127_(VertexSorting sorting) {
        if (mode != VertexFormat.Mode.QUADS) return;
        this.sorting = sorting;
        if (sortingPoints == null) sortingPoints = m_166794_();
    }

    public SortState m_166770_() {
        return new SortState(mode, vertices, sortingPoints, sorting);
    }

    /** Makes the current batch an index-only batch that re-sorts the saved quads. */
    public void m_166775_(SortState state) {
        mode = state.mode;
        vertices = state.vertices;
        nextElementByte = renderedBufferPointer;
        sortingPoints = state.points;
        sorting = state.sorting;
        indexOnly = true;
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        currentElement = format.getElements().get(0);
        elementIndex = 0;
        m_85665_();
    }

    private IntConsumer m_231158_(int offset, VertexFormat.IndexType type) {
        indexPointer = offset;
        return type == VertexFormat.IndexType.SHORT ? this::m_231161_ : this::m_231165_;
    }

    private void m_231161_(int index) {
        f_85648_.putShort(indexPointer, (short) index);
        indexPointer += 2;
    }

    private void m_231165_(int index) {
        f_85648_.putInt(indexPointer, index);
        indexPointer += 4;
    }

    /** One point per quad of the batch: the middle of its first and third corner. */
    private Vector3f[] m_166794_() {
        int stride = format.m_86020_();
        Vector3f[] points = new Vector3f[vertices / 4];
        for (int quad = 0; quad < points.length; quad++) {
            int first = renderedBufferPointer + quad * 4 * stride;
            int third = first + 2 * stride;
            points[quad] = new Vector3f(
                (f_85648_.getFloat(first) + f_85648_.getFloat(third)) * 0.5F,
                (f_85648_.getFloat(first + 4) + f_85648_.getFloat(third + 4)) * 0.5F,
                (f_85648_.getFloat(first + 8) + f_85648_.getFloat(third + 8)) * 0.5F);
        }
        return points;
    }

    private void m_166786_(VertexFormat.IndexType type) {
        int[] order = sorting != null ? sorting.sort(sortingPoints) : null;
        IntConsumer indices = m_231158_(nextElementByte, type);
        for (int i = 0; i < vertices / 4; i++) {
            int first = (order != null ? order[i] : i) * 4;
            indices.accept(first);
            indices.accept(first + 1);
            indices.accept(first + 2);
            indices.accept(first + 2);
            indices.accept(first + 3);
            indices.accept(first);
        }
    }

    public boolean m_231164_() {
        return vertices == 0;
    }

    public RenderedBuffer m_231168_() {
        m_231176_();
        if (m_231164_()) {
            m_231178_();
            return null;
        }
        RenderedBuffer rendered = m_231177_();
        m_231178_();
        return rendered;
    }

    public RenderedBuffer m_231175_() {
        m_231176_();
        RenderedBuffer rendered = m_231177_();
        m_231178_();
        return rendered;
    }

    private void m_231176_() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    private RenderedBuffer m_231177_() {
        int vertexBytes = indexOnly ? 0 : vertices * format.m_86020_();
        // Every QUADS batch gets a written index buffer here; Minecraft writes indices only when
        // sorting points were set and otherwise marks the batch sequential, drawn with a shared
        // index buffer.
        boolean indexed = mode == VertexFormat.Mode.QUADS;
        // Chosen from the vertex count, where Minecraft passes the index count: 40000 vertices
        // give 60000 indices, SHORT either way, but 50000 vertices give 75000 indices, SHORT here
        // and INT in Minecraft.
        VertexFormat.IndexType indexType = VertexFormat.IndexType.least(vertices);
        int indexCount = mode.indexCount(vertices);
        int indexBytes = 0;
        if (indexed) {
            indexBytes = indexCount * indexType.bytes;
            m_85722_(indexBytes);
            m_166786_(indexType);
        }
        int start = renderedBufferPointer;
        renderedBufferPointer = (start + vertexBytes + indexBytes + 3) & ~3;
        nextElementByte = renderedBufferPointer;
        renderedBufferCount++;
        return new RenderedBuffer(start, vertexBytes, indexBytes,
            new DrawState(format, vertices, indexCount, mode, indexType, indexOnly, !indexed));
    }

    private void m_231178_() {
        building = false;
        vertices = 0;
        currentElement = null;
        elementIndex = 0;
        sortingPoints = null;
        sorting = null;
        indexOnly = false;
    }

    @Override
    public void m_5672_(int index, byte value) {
        f_85648_.put(nextElementByte + index, value);
    }

    @Override
    public void m_5586_(int index, short value) {
        f_85648_.putShort(nextElementByte + index, value);
    }

    @Override
    public void m_5832_(int index, float value) {
        f_85648_.putFloat(nextElementByte + index, value);
    }

    @Override
    public void m_5752_() {
        if (elementIndex != 0) throw new IllegalStateException("Not filled all elements of the vertex");
        vertices++;
        m_85665_();
    }

    /** Moves to the next element; padding is skipped. */
    @Override
    public void m_5751_() {
        var elements = format.getElements();
        nextElementByte += currentElement.getByteSize();
        elementIndex = (elementIndex + 1) % elements.size();
        currentElement = elements.get(elementIndex);
        if (currentElement.getUsage() == VertexFormatElement.Usage.PADDING) {
            m_5751_();
        }
    }

    private void m_231179_() {
        if (renderedBufferCount > 0 && --renderedBufferCount == 0) m_85729_();
    }

    public void m_85729_() {
        if (renderedBufferCount > 0) LOGGER.warn("Clearing BufferBuilder with unused batches");
        m_85730_();
    }

    public void m_85730_() {
        renderedBufferCount = 0;
        renderedBufferPointer = 0;
        nextElementByte = 0;
    }

    @Override
    public VertexFormatElement m_6297_() {
        if (currentElement == null) throw new IllegalStateException("BufferBuilder not started");
        return currentElement;
    }

    public boolean m_85732_() {
        return building;
    }

    private ByteBuffer m_231169_(int start, int end) {
        return MemoryUtil.memSlice(f_85648_, start, end - start);
    }

    /** Forge's bulk vertex copy: whole vertices in the current format, from position to limit. */
    public void putBulkData(ByteBuffer data) {
        int size = data.remaining();
        if (size % format.m_86020_() != 0) throw new IllegalArgumentException("Bulk data is not whole vertices");
        m_85722_(size + format.m_86020_());
        f_85648_.position(nextElementByte);
        f_85648_.put(data);
        f_85648_.position(0);
        vertices += size / format.m_86020_();
        nextElementByte += size;
    }

    public static final class SortState {
        private final VertexFormat.Mode mode;
        private final int vertices;
        private final Vector3f[] points;
        private final VertexSorting sorting;

        SortState(VertexFormat.Mode mode, int vertices, Vector3f[] points, VertexSorting sorting) {
            this.mode = mode;
            this.vertices = vertices;
            this.points = points;
            this.sorting = sorting;
        }
    }

    public record DrawState(VertexFormat f_85733_, int f_85734_, int indexCount, VertexFormat.Mode mode,
            VertexFormat.IndexType indexType, boolean indexOnly, boolean sequentialIndex) {
    }

    /** A finished batch: views into the builder's buffer, valid until released. */
    public class RenderedBuffer {
        private final int pointer;
        private final int vertexBytes;
        private final int indexBytes;
        private final DrawState drawState;
        private boolean released;

        RenderedBuffer(int pointer, int vertexBytes, int indexBytes, DrawState drawState) {
            this.pointer = pointer;
            this.vertexBytes = vertexBytes;
            this.indexBytes = indexBytes;
            this.drawState = drawState;
        }

        public ByteBuffer m_231196_() {
            return m_231169_(pointer, pointer + vertexBytes);
        }

        public ByteBuffer m_231197_() {
            return m_231169_(pointer + vertexBytes, pointer + vertexBytes + indexBytes);
        }

        public DrawState m_231198_() {
            return drawState;
        }

        public void m_231200_() {
            if (released) throw new IllegalStateException("Buffer has already been released!");
            released = true;
            m_231179_();
        }
    }
}
