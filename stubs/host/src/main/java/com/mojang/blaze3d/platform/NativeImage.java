// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage, written from the runtime_memory mod's calls
// (only its pixel Format, which UnihexGlyphIndex hands to GlStateManager.upload).
package com.mojang.blaze3d.platform;

public final class NativeImage {
    private NativeImage() {
    }

    public enum Format {
        /**
         * Only RGBA; Minecraft's enum also lists RGB, LUMINANCE_ALPHA and LUMINANCE.
         */
        RGBA
    }
}
