// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.glyphs.BakedGlyph, written from the runtime_memory mod's
// calls (glyph bakes return it) and the stand-in Font that draws it.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A glyph placed in a font texture: its texture coordinates, its edges in text units, and its render type. */
public class BakedGlyph {
    /**
     * A single render type serves every display mode in this stub, whereas Minecraft's BakedGlyph
     * keeps normal, see-through and polygon-offset types and picks one per call.
     */
    private final RenderType renderType;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;
    private final float left;
    private final float right;
    private final float up;
    private final float down;

    public BakedGlyph(RenderType renderType, float u0, float u1, float v0, float v1,
                      float left, float right, float up, float down) {
        this.renderType = renderType;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    public RenderType renderType() {
        return renderType;
    }

    /** One quad for the glyph with its origin at x, y. */
    public void render(float x, float y, Matrix4f pose, VertexConsumer out, int argb, int light) {
        float x0 = x + left;
        float x1 = x + right;
        float y0 = y + up;
        float y1 = y + down;
        vertex(x0, y0, u0, v0, pose, out, argb, light);
        vertex(x0, y1, u0, v1, pose, out, argb, light);
        vertex(x1, y1, u1, v1, pose, out, argb, light);
        vertex(x1, y0, u1, v0, pose, out, argb, light);
    }

    private static void vertex(float x, float y, float u, float v, Matrix4f pose, VertexConsumer out,
                               int argb, int light) {
        Vector3f position = pose.transformPosition(x, y, 0.0F, new Vector3f());
        out.m_5483_(position.x, position.y, position.z)
                .m_6122_(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
                .m_7421_(u, v)
                .m_7120_(light & 0xFFFF, light >>> 16 & 0xFFFF);
        out.m_5752_();
    }
}
