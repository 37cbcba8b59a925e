// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormat, written from the runtime_memory mod's calls
// (m_86020_, Mode, IndexType) and the stand-in BufferBuilder/VertexBuffer.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.lwjgl.opengl.GL11;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    /**
     * Takes bare elements; Minecraft's constructor takes a map from attribute name to element, and
     * shaders look attributes up by those names.
     */
    public VertexFormat(VertexFormatElement... elements) {
        this.elements = List.of(elements);
        this.offsets = new int[elements.length];
        int offset = 0;
        for (int i = 0; i < elements.length; i++) {
            offsets[i] = offset;
            offset += elements[i].getByteSize();
        }
        this.vertexSize = offset;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public int m_86020_() {
        return vertexSize;
    }

    /** Points the bound vertex array's attributes at the bound GL_ARRAY_BUFFER laid out in this format. */
    public void setupBufferState() {
        for (int i = 0; i < elements.size(); i++) elements.get(i).setupBufferState(i, offsets[i], vertexSize);
    }

    public void clearBufferState() {
        for (int i = 0; i < elements.size(); i++) elements.get(i).clearBufferState(i);
    }

    public enum Mode {
        // Quads have no GL primitive: they are drawn as two indexed triangles each.
        TRIANGLE_STRIP(GL11.GL_TRIANGLE_STRIP),
        QUADS(GL11.GL_TRIANGLES);

        final int glMode;

        Mode(int glMode) {
            this.glMode = glMode;
        }

        public int indexCount(int vertices) {
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }

    public enum IndexType {
        SHORT(GL11.GL_UNSIGNED_SHORT, 2), INT(GL11.GL_UNSIGNED_INT, 4);

        final int glType;
        final int bytes;

        IndexType(int glType, int bytes) {
            this.glType = glType;
            this.bytes = bytes;
        }

        public static IndexType least(int vertices) {
            return (vertices & 0xFFFF0000) != 0 ? INT : SHORT;
        }
    }
}
