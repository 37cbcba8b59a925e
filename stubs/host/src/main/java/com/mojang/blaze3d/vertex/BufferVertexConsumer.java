// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferVertexConsumer, written from the stand-in BufferBuilder
// and NativeBufferSafety: attribute writers over the current format element. A call for an attribute that is not the
// current element is skipped, so one vertex chain fits any format.
package com.mojang.blaze3d.vertex;

public interface BufferVertexConsumer extends VertexConsumer {
    VertexFormatElement m_6297_();

    void m_5751_();

    void m_5672_(int index, byte value);

    void m_5586_(int index, short value);

    void m_5832_(int index, float value);

    private boolean at(VertexFormatElement.Usage usage, int index) {
        VertexFormatElement element = m_6297_();
        // Only usage and index are checked; Minecraft's writers also check the element's type and
        // count and throw IllegalStateException on a mismatch, where these write regardless.
        return element.getUsage() == usage && element.getIndex() == index;
    }

    @Override
    default VertexConsumer m_5483_(double x, double y, double z) {
        if (!at(VertexFormatElement.Usage.POSITION, 0)) return this;
        m_5832_(0, (float) x);
        m_5832_(4, (float) y);
        m_5832_(8, (float) z);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        if (!at(VertexFormatElement.Usage.COLOR, 0)) return this;
        m_5672_(0, (byte) red);
        m_5672_(1, (byte) green);
        m_5672_(2, (byte) blue);
        m_5672_(3, (byte) alpha);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_7421_(float u, float v) {
        if (!at(VertexFormatElement.Usage.UV, 0)) return this;
        m_5832_(0, u);
        m_5832_(4, v);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_7122_(int u, int v) {
        return uvShort(u, v, 1);
    }

    @Override
    default VertexConsumer m_7120_(int u, int v) {
        return uvShort(u, v, 2);
    }

    private VertexConsumer uvShort(int u, int v, int index) {
        if (!at(VertexFormatElement.Usage.UV, index)) return this;
        m_5586_(0, (short) u);
        m_5586_(2, (short) v);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_5601_(float x, float y, float z) {
        if (!at(VertexFormatElement.Usage.NORMAL, 0)) return this;
        m_5672_(0, (byte) (Math.max(-1.0F, Math.min(1.0F, x)) * 127.0F));
        m_5672_(1, (byte) (Math.max(-1.0F, Math.min(1.0F, y)) * 127.0F));
        m_5672_(2, (byte) (Math.max(-1.0F, Math.min(1.0F, z)) * 127.0F));
        m_5751_();
        return this;
    }
}
