// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.DefaultedVertexConsumer: the default colour state that
// BufferBuilder inherits for VertexConsumer's m_7404_/m_141991_.
package com.mojang.blaze3d.vertex;

public abstract class DefaultedVertexConsumer implements VertexConsumer {
    protected boolean defaultColorSet;
    protected int defaultR;
    protected int defaultG;
    protected int defaultB;
    protected int defaultA;

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        defaultR = red;
        defaultG = green;
        defaultB = blue;
        defaultA = alpha;
        defaultColorSet = true;
    }

    @Override
    public void m_141991_() {
        defaultColorSet = false;
    }
}
