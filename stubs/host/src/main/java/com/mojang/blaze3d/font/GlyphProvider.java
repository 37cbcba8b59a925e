// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.font.GlyphProvider, written from the runtime_memory mod's mixins
// (UnihexGlyphProviderMixin injects into UnihexProvider's two members below).
package com.mojang.blaze3d.font;

import it.unimi.dsi.fastutil.ints.IntSet;

/** A source of glyphs for some codepoints, consulted in order by a FontSet. */
public interface GlyphProvider {
    /** getGlyph: null where this provider has no glyph */
    GlyphInfo m_214022_(int codepoint);

    /** getSupportedGlyphs */
    IntSet m_6990_();
}
