// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance, written from the stand-in VertexBuffer's
// draw (SamplerNameTransform's m_173350_ call): named samplers bound to texture units when applied.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.opengl.GL13;

public class ShaderInstance {
    private final Map<String, Object> samplerMap = new LinkedHashMap<>();

    public void m_173350_(String sampler, Object texture) {
        samplerMap.put(sampler, texture);
    }

    /** Binds each sampler's GL texture to its own unit, in the order the samplers were set. */
    public void m_173363_() {
        int unit = 0;
        for (Object texture : samplerMap.values()) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit++);
            // Only Integer ids bind here; Minecraft also takes render targets and textures, which
            // this stub binds as texture 0.
            GlStateManager._bindTexture(texture instanceof Integer id ? id : 0);
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }
}
