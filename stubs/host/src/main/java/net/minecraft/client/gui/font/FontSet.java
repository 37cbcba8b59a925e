// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.FontSet, written from the runtime_memory mod's calls
// (UnihexGlyphGpuAudit: m_243128_, m_95078_).
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.system.MemoryUtil;

/** One named font: its providers in order, the glyphs looked up so far, and the textures they were baked into. */
public class FontSet implements AutoCloseable {
    /** Drawn for codepoints no provider supplies: a 5x8 outline box. */
    private static final SpecialGlyph MISSING = new SpecialGlyph(5, 8, 6.0F,
            (x, y) -> x == 0 || y == 0 || x == 4 || y == 7);
    private final ResourceLocation name;
    private final List<GlyphProvider> providers;
    private final Int2ObjectMap<GlyphInfo> infos = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<BakedGlyph> baked = new Int2ObjectOpenHashMap<>();
    private final List<FontTexture> textures = new ArrayList<>();
    private BakedGlyph missing;

    public FontSet(ResourceLocation name, List<GlyphProvider> providers) {
        this.name = name;
        this.providers = List.copyOf(providers);
    }

    /**
     * getGlyphInfo: the first provider's glyph for the codepoint, else the missing glyph. The stand-in has
     * no fishy-glyph filter: the flag is accepted and every caller here passes false.
     */
    public GlyphInfo m_243128_(int codepoint, boolean filterFishyGlyphs) {
        return infos.computeIfAbsent(codepoint, (int cp) -> {
            for (GlyphProvider provider : providers) {
                GlyphInfo glyph = provider.m_214022_(cp);
                if (glyph != null) {
                    return glyph;
                }
            }
            return MISSING;
        });
    }

    /** getGlyph: the baked glyph, baking it on first use (render thread). */
    public BakedGlyph m_95078_(int codepoint) {
        BakedGlyph glyph = baked.get(codepoint);
        if (glyph == null) {
            GlyphInfo info = m_243128_(codepoint, false);
            glyph = info == MISSING ? missing() : info.m_213604_(this::stitch);
            baked.put(codepoint, glyph);
        }
        return glyph;
    }

    private BakedGlyph missing() {
        if (missing == null) {
            missing = MISSING.m_213604_(this::stitch);
        }
        return missing;
    }

    private BakedGlyph stitch(SheetGlyphInfo sheet) {
        for (FontTexture texture : textures) {
            BakedGlyph glyph = texture.add(sheet);
            if (glyph != null) {
                return glyph;
            }
        }
        FontTexture texture = new FontTexture(
                new ResourceLocation(name.m_135827_(), name.m_135815_() + "/" + textures.size()), sheet.m_213965_());
        // The texture is only added to this list; Minecraft also registers each new font texture
        // with the TextureManager under this name.
        textures.add(texture);
        BakedGlyph glyph = texture.add(sheet);
        // A glyph too big for an empty texture throws here, while Minecraft's FontSet returns the
        // missing glyph instead.
        if (glyph == null) {
            throw new IllegalStateException("Glyph of " + sheet.m_213962_() + "x" + sheet.m_213961_()
                    + " does not fit a font texture");
        }
        return glyph;
    }

    @Override
    public void close() {
        textures.forEach(FontTexture::close);
        textures.clear();
        infos.clear();
        baked.clear();
        missing = null;
    }

    private interface Pixels {
        boolean lit(int x, int y);
    }

    /** A glyph drawn from a rule, at one texel per text unit. */
    private record SpecialGlyph(int width, int height, float advance, Pixels pixels) implements GlyphInfo {
        @Override
        public float m_7403_() {
            return advance;
        }

        @Override
        public float m_5645_() {
            return 1.0F;
        }

        @Override
        public float m_5619_() {
            return 1.0F;
        }

        @Override
        public BakedGlyph m_213604_(Function<SheetGlyphInfo, BakedGlyph> stitcher) {
            return stitcher.apply(new SheetGlyphInfo() {
                @Override
                public int m_213962_() {
                    return width;
                }

                @Override
                public int m_213961_() {
                    return height;
                }

                @Override
                public boolean m_213965_() {
                    return true;
                }

                @Override
                public float m_213963_() {
                    return 1.0F;
                }

                @Override
                public void m_213958_(int x, int y) {
                    IntBuffer buffer = MemoryUtil.memAllocInt(width * height);
                    for (int row = 0; row < height; row++) {
                        for (int column = 0; column < width; column++) {
                            buffer.put(pixels.lit(column, row) ? -1 : 0);
                        }
                    }
                    buffer.rewind();
                    GlStateManager.upload(0, x, y, width, height, NativeImage.Format.RGBA, buffer, MemoryUtil::memFree);
                }
            });
        }
    }
}
