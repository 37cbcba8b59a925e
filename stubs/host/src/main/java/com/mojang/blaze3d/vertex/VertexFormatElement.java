// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormatElement, written for the stand-in vertex formats:
// one attribute (usage, index, component type and count) and its GL attribute pointer.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class VertexFormatElement {
    private final int index;
    private final Type type;
    private final Usage usage;
    private final int count;

    /**
     * Nothing is checked here, while Minecraft's constructor throws IllegalStateException when a
     * usage other than UV is given an index above 0.
     */
    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.index = index;
        this.type = type;
        this.usage = usage;
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public Usage getUsage() {
        return usage;
    }

    public int getByteSize() {
        return type.size * count;
    }

    void setupBufferState(int attribute, long offset, int stride) {
        if (usage == Usage.PADDING) return;
        GL20.glEnableVertexAttribArray(attribute);
        if (usage == Usage.UV && type != Type.FLOAT) {
            GL30.glVertexAttribIPointer(attribute, count, type.glType, stride, offset);
        } else {
            GL20.glVertexAttribPointer(attribute, count, type.glType, usage != Usage.POSITION && usage != Usage.UV, stride, offset);
        }
    }

    void clearBufferState(int attribute) {
        if (usage != Usage.PADDING) GL20.glDisableVertexAttribArray(attribute);
    }

    public enum Usage { POSITION, NORMAL, COLOR, UV, PADDING }

    public enum Type {
        FLOAT(4, GL11.GL_FLOAT), UBYTE(1, GL11.GL_UNSIGNED_BYTE), BYTE(1, GL11.GL_BYTE), SHORT(2, GL11.GL_SHORT);

        private final int size;
        private final int glType;

        Type(int size, int glType) {
            this.size = size;
            this.glType = glType;
        }
    }
}
