// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style, written from the runtime_memory mod's calls.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

/** Text style; the stand-in carries the font only. */
public final class Style {
    public static final ResourceLocation DEFAULT_FONT = new ResourceLocation("minecraft", "default");
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);
    private final ResourceLocation font;

    private Style(ResourceLocation font) {
        this.font = font;
    }

    /** withFont */
    public Style m_131150_(ResourceLocation font) {
        return new Style(font);
    }

    /** The font to draw with: the default font when none is set. */
    public ResourceLocation getFont() {
        return font == null ? DEFAULT_FONT : font;
    }
}
