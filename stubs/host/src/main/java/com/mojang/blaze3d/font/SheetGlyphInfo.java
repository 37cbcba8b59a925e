// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.font.SheetGlyphInfo, written from the runtime_memory mod's calls.
package com.mojang.blaze3d.font;

/**
 * A glyph bitmap waiting for a place in a font texture. Sizes are in texels; the edges are in
 * text units (texels divided by the oversample), relative to the glyph's origin at the line top.
 */
public interface SheetGlyphInfo {
    /** width in texels */
    int m_213962_();

    /** height in texels */
    int m_213961_();

    /** uploads the bitmap into the bound texture at x, y */
    void m_213958_(int x, int y);

    /** colored (RGBA) rather than intensity */
    boolean m_213965_();

    /** texels per text unit */
    float m_213963_();

    /** left edge */
    default float m_231094_() {
        return m_213966_();
    }

    /** right edge */
    default float m_231095_() {
        return m_231094_() + m_213962_() / m_213963_();
    }

    /** top edge */
    default float m_231096_() {
        return m_213964_();
    }

    /** bottom edge */
    default float m_231097_() {
        return m_231096_() + m_213961_() / m_213963_();
    }

    /** bearing X */
    default float m_213966_() {
        return 0.0F;
    }

    /** bearing Y: how far below the line top the bitmap starts */
    default float m_213964_() {
        // Gives 0 in this stub, unlike Minecraft, whose default bearing Y is 3.
        return 0.0F;
    }
}
