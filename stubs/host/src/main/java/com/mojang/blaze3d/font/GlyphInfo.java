// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.font.GlyphInfo, written from the runtime_memory mod's calls.
package com.mojang.blaze3d.font;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

/** Metrics of one glyph and the bake step that hands its sheet to a stitcher. */
public interface GlyphInfo {
    /** advance */
    float m_7403_();

    /** shadow offset */
    float m_5645_();

    /** bold offset */
    float m_5619_();

    /** advance for a bold or plain run */
    default float m_83827_(boolean bold) {
        // m_5619_ and m_5645_ are abstract in this stub, while Minecraft gives both a default of
        // 1.
        return m_7403_() + (bold ? m_5619_() : 0.0F);
    }

    /** bake */
    BakedGlyph m_213604_(Function<SheetGlyphInfo, BakedGlyph> stitcher);
}
