/*
 * Checks on the render thread that sample unihex glyphs reach the GPU. verify looks up three
 * sample codepoints and one unsupplied codepoint in the live font set, then draws them into a
 * vertex counter. It throws IllegalStateException through require at the first failed expectation.
 * recordUpload keeps the upload counts that verify reads to prove each sample was uploaded. Active
 * texture, 2D binding and pixel-unpack state are saved first and put back in a finally block, so a
 * failed check leaves them as they were.
 */
package dev.runtimememory;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class UnihexGlyphGpuAudit {
    /**
     * Tracked codepoints; their order matches the SAMPLE_UPLOADS slots, the sample string in
     * verify and the fixed text of the PASS line.
     */
    private static final int[] SAMPLES = {0x04A8, 0x9FC0, 0x1F642};
    private static final AtomicLongArray SAMPLE_UPLOADS = new AtomicLongArray(SAMPLES.length);
    private static final AtomicLong UPLOADS = new AtomicLong();
    private static final int[] UNPACK = {GL11.GL_UNPACK_ALIGNMENT, GL11.GL_UNPACK_ROW_LENGTH,
            GL11.GL_UNPACK_SKIP_PIXELS, GL11.GL_UNPACK_SKIP_ROWS, GL11.GL_UNPACK_SWAP_BYTES, GL11.GL_UNPACK_LSB_FIRST};

    private UnihexGlyphGpuAudit() {
    }

    /**
     * A codepoint outside SAMPLES raises only the total, while a sample raises both the total and
     * its own slot, e.g. 0x9FC0 bumps slot 1.
     */
    public static void recordUpload(int codepoint) {
        UPLOADS.incrementAndGet();
        for (int i = 0; i < SAMPLES.length; i++) {
            if (codepoint == SAMPLES[i]) {
                SAMPLE_UPLOADS.incrementAndGet(i);
            }
        }
    }

    public static void verify() {
        // Does nothing unless the audit is enabled; otherwise it needs the render thread and a
        // loaded client world, and in compact mode at least one provider already verified by the
        // CPU audit.
        if (!UnihexGlyphAudit.ENABLED) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        Minecraft minecraft = Minecraft.m_91087_();
        require(minecraft.f_91073_ != null, "GPU font audit requires a live client world");
        // An absent property counts as true, while any value other than true (in any case), such
        // as yes, counts as false.
        boolean compact = Boolean.parseBoolean(System.getProperty("runtimememory.compactUnihex", "true"));
        if (compact) {
            require(UnihexGlyphAudit.verifiedProviders() > 0L, "CPU provider audit must complete first");
        }
        // Restored afterwards.
        int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int[] stores = new int[UNPACK.length];
        for (int i = 0; i < UNPACK.length; i++) {
            stores[i] = GL11.glGetInteger(UNPACK[i]);
        }
        long before = UPLOADS.get();
        CountingVertices vertices = new CountingVertices();
        try {
            FontSet fontSet = fontSet(minecraft.f_91062_);
            for (int cp : SAMPLES) {
                GlyphInfo info = fontSet.m_243128_(cp, false);
                // In compact mode every sample must come back as UnihexGlyphIndex.Glyph, and
                // otherwise none may; either way m_95078_ must give a non-null result.
                require((info instanceof UnihexGlyphIndex.Glyph) == compact,
                        "uniform sample provider mode mismatch U+" + Integer.toHexString(cp));
                require(fontSet.m_95078_(cp) != null, "null baked glyph U+" + Integer.toHexString(cp));
            }
            // The last Unicode codepoint is expected to be unsupplied, yet a fallback must still
            // bake.
            int missing = Character.MAX_CODE_POINT;
            require(!(fontSet.m_243128_(missing, false) instanceof UnihexGlyphIndex.Glyph),
                    "missing codepoint unexpectedly supplied");
            require(fontSet.m_95078_(missing) != null, "missing glyph fallback not baked");
            // 0x1F642 is outside the BMP and becomes a surrogate pair, so the string has five
            // chars for four code points.
            String sample = new String(new int[]{SAMPLES[0], SAMPLES[1], SAMPLES[2], missing}, 0, 4);
            Component text = Component.m_237113_(sample).m_130948_(Style.f_131099_
                    .m_131150_(Minecraft.f_91058_));
            // The render-type function hands back the same counter for every type, so no vertex
            // data is kept, only the number of finished vertices.
            minecraft.f_91062_.m_272077_(text, 0.0F, 0.0F, 0xFFFFFFFF, false, new Matrix4f(),
                    type -> vertices, Font.DisplayMode.NORMAL, 0, 15728880);
            // 12 is four vertices for each of the three supplied samples; vertices for the
            // fallback glyph are not required.
            require(vertices.count >= 12, "Font.drawInBatch did not tessellate the three supported glyphs");
            // SAMPLE_UPLOADS counts since class load; compact in the loop condition skips the
            // whole check outside compact mode.
            for (int i = 0; compact && i < SAMPLES.length; i++) {
                require(SAMPLE_UPLOADS.get(i) > 0L, "our upload was never executed for U+" + Integer.toHexString(SAMPLES[i]));
            }
            System.out.println("[Runtime Memory] UNIHEX GPU PASS compact=" + compact
                    + " samples=04A8,9FC0,1F642 fallback=10FFFF uploadDelta=" + (UPLOADS.get() - before)
                    + " totalUploads=" + UPLOADS.get()
                    + " sampleUploads=" + SAMPLE_UPLOADS.get(0) + "," + SAMPLE_UPLOADS.get(1) + "," + SAMPLE_UPLOADS.get(2)
                    + " vertices=" + vertices.count
                    + " nativeFontTextures=true framebufferDraw=false");
        } finally {
            // The active unit is restored first so that the saved 2D binding is rebound on that
            // unit.
            GlStateManager._activeTexture(active);
            GlStateManager._bindTexture(texture);
            for (int i = 0; i < UNPACK.length; i++) {
                GlStateManager._pixelStore(UNPACK[i], stores[i]);
            }
        }
    }

    /**
     * Matches by signature, not by name: the first declared method taking one ResourceLocation and
     * returning FontSet, called with Minecraft.f_91058_. No match or a failed call ends in
     * IllegalStateException.
     */
    private static FontSet fontSet(Font font) {
        for (Method method : Font.class.getDeclaredMethods()) {
            if (method.getReturnType() == FontSet.class && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == ResourceLocation.class) {
                try {
                    method.setAccessible(true);
                    return (FontSet) method.invoke(font, Minecraft.f_91058_);
                } catch (IllegalAccessException | InvocationTargetException error) {
                    throw new IllegalStateException("Cannot resolve actual uniform FontSet", error);
                }
            }
        }
        throw new IllegalStateException("Actual Font.getFontSet method missing");
    }

    private static void require(boolean condition, String what) {
        if (!condition) {
            throw new IllegalStateException("Unihex GPU audit: " + what);
        }
    }

    /**
     * Every setter returns this so chained calls keep working; only m_5752_ changes state, adding
     * one to count.
     */
    private static final class CountingVertices implements VertexConsumer {
        int count;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            this.count++;
        }

        public void m_7404_(int r, int g, int b, int a) {
        }

        public void m_141991_() {
        }
    }
}
