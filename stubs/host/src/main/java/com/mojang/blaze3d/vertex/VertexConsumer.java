// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer, written from the runtime_memory mod's calls
// and implementations (UnihexGlyphGpuAudit's counting consumer, OculusBufferAudit's vertex chain).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    /** Overlay coordinates packed as u in the low and v in the high 16 bits. */
    default VertexConsumer m_86008_(int packedOverlay) {
        return m_7122_(packedOverlay & 0xFFFF, packedOverlay >>> 16);
    }

    /** Light coordinates packed as block light in the low and sky light in the high 16 bits. */
    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >>> 16);
    }
}
