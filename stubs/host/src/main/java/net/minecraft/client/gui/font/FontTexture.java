// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.FontTexture: the GL atlas that the stand-in FontSet
// bakes glyphs into (called by FontSet only).
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.SheetGlyphInfo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.system.MemoryUtil;

/** A 256x256 RGBA texture filled shelf by shelf: glyphs left to right, a new shelf below when a row is full. */
public class FontTexture implements AutoCloseable {
    static final int SIZE = 256;
    private final ResourceLocation name;
    private final boolean colored;
    private final int id;
    private int x;
    private int y;
    private int shelfHeight;

    FontTexture(ResourceLocation name, boolean colored) {
        RenderSystem.assertOnRenderThread();
        this.name = name;
        this.colored = colored;
        this.id = GL11.glGenTextures();
        bind();
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        ByteBuffer clear = MemoryUtil.memCalloc(SIZE * SIZE * 4);
        try {
            // The format is always RGBA8 here, while Minecraft gives the textures of uncoloured
            // glyphs a single red channel.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, SIZE, SIZE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, clear);
        } finally {
            MemoryUtil.memFree(clear);
        }
    }

    /** Places and uploads the sheet; null when it does not fit here (or is of the other colour kind). */
    BakedGlyph add(SheetGlyphInfo sheet) {
        int width = sheet.m_213962_();
        int height = sheet.m_213961_();
        if (sheet.m_213965_() != colored || width > SIZE || height > SIZE) {
            return null;
        }
        // Glyphs are packed in shelves here, while Minecraft's FontTexture places them with a
        // binary space-partition tree, so which glyphs fit differs.
        if (x + width > SIZE) {
            x = 0;
            y += shelfHeight + 1;
            shelfHeight = 0;
        }
        if (y + height > SIZE) {
            return null;
        }
        bind();
        sheet.m_213958_(x, y);
        BakedGlyph glyph = new BakedGlyph(RenderType.m_110497_(name),
                x / (float) SIZE, (x + width) / (float) SIZE, y / (float) SIZE, (y + height) / (float) SIZE,
                sheet.m_231094_(), sheet.m_231095_(), sheet.m_231096_(), sheet.m_231097_());
        x += width + 1;
        shelfHeight = Math.max(shelfHeight, height);
        return glyph;
    }

    private void bind() {
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(id);
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        GL11.glDeleteTextures(id);
    }
}
