// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource, written from the runtime_memory mod's
// calls (a lambda passed to Font.m_272077_; Oculus's segmented builder is one).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
}
