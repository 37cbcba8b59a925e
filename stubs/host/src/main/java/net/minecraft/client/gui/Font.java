// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font, written from the runtime_memory mod's calls
// (UnihexGlyphGpuAudit: m_272077_, the FontSet lookup by ResourceLocation, DisplayMode.NORMAL).
package net.minecraft.client.gui;

import com.mojang.blaze3d.font.GlyphInfo;

import java.util.function.Function;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Draws text as glyph quads into a buffer source, one FontSet per font named by the style. */
public class Font {
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts) {
        this.fonts = fonts;
    }

    private FontSet getFontSet(ResourceLocation font) {
        return fonts.apply(font);
    }

    /**
     * drawInBatch: glyph quads (a darker copy under them for a shadow); returns the x where the text ends.
     * The stand-in draws no background: every caller here passes backgroundColor 0.
     */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // An alpha below 4 is taken as "opaque": such colours are written as plain RGB.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        FontSet fontSet = getFontSet(text.getStyle().getFont());
        String string = text.getString();
        if (shadow) {
            int dark = argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2;
            run(fontSet, string, x, y, true, dark, pose, buffers, packedLight);
        }
        float end = run(fontSet, string, x, y, false, argb, pose, buffers, packedLight);
        return (int) end + (shadow ? 1 : 0);
    }

    private static float run(FontSet fontSet, String string, float x, float y, boolean shadow, int argb,
                             Matrix4f pose, MultiBufferSource buffers, int light) {
        for (int i = 0; i < string.length(); ) {
            int codepoint = string.codePointAt(i);
            i += Character.charCount(codepoint);
            GlyphInfo info = fontSet.m_243128_(codepoint, false);
            BakedGlyph glyph = fontSet.m_95078_(codepoint);
            float offset = shadow ? info.m_5645_() : 0.0F;
            glyph.render(x + offset, y + offset, pose, buffers.m_6299_(glyph.renderType()), argb, light);
            x += info.m_83827_(false);
        }
        return x;
    }

    public enum DisplayMode {
        NORMAL
    }
}
