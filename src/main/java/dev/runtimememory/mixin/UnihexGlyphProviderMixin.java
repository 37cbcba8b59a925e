/*
 * Swaps a large unihex font's CodepointMap for a UnihexGlyphIndex after loading and short-circuits
 * glyph lookups to it. runtimeMemory$compactUnihex builds the index from the map's codepoints and
 * values, optionally audits it, calls m_284192_ on the map and only then stores the index;
 * getGlyph and getSupportedGlyphs check that field at their start and return the index's answer,
 * falling through to the game's code while it is null.
 */
package dev.runtimememory.mixin;

import com.mojang.blaze3d.font.GlyphInfo;

import dev.runtimememory.UnihexGlyphAudit;
import dev.runtimememory.UnihexGlyphCompatibility;
import dev.runtimememory.UnihexGlyphIndex;
import dev.runtimememory.UnihexGlyphStorage;

import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.providers.UnihexProvider;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the provider's glyph map with a compact index once the font is loaded,
 * and answers glyph lookups from that index.
 */
@Mixin(value = UnihexProvider.class, remap = false)
public abstract class UnihexGlyphProviderMixin implements UnihexGlyphStorage {
    @Shadow(remap = false, aliases = "f_283901_") @Final private CodepointMap<?> glyphs;

    @Unique private volatile UnihexGlyphIndex runtimeMemory$glyphIndex;

    @Override
    public void runtimeMemory$compactUnihex() {
        // Opt-out (default on).
        if (!Boolean.parseBoolean(System.getProperty("runtimememory.compactUnihex", "true"))) {
            return;
        }
        // Only the plain provider and map classes are compacted, and only once.
        if (((Object) this).getClass() != UnihexProvider.class || glyphs.getClass() != CodepointMap.class
                || runtimeMemory$glyphIndex != null) {
            return;
        }
        int[] codepoints = glyphs.m_284498_().toIntArray();
        // For example a font of 2047 codepoints keeps its map, while one of 2048 or more is
        // compacted.
        if (codepoints.length < 2048) {
            return;
        }
        // A failed build leaves the original map intact.
        UnihexGlyphIndex index = UnihexGlyphIndex.tryBuild(codepoints, cp -> {
            Object value = glyphs.m_284412_(cp);
            // Only values whose runtime class is exactly UnihexProvider$Glyph are handed to the
            // builder; subclasses and other types map to null.
            if (value instanceof UnihexGlyphIndex.SourceGlyph source
                    && value.getClass().getName().equals("net.minecraft.client.gui.font.providers.UnihexProvider$Glyph")) {
                return source;
            }
            return null;
        }, UnihexGlyphCompatibility.MODERNFIX);
        if (index == null) {
            UnihexGlyphAudit.recordFallback();
            return;
        }
        if (Boolean.getBoolean("runtimememory.auditUnihex")) {
            UnihexGlyphAudit.verify(glyphs, index);
        }
        glyphs.m_284192_();
        // The volatile write comes after the index is built, so a thread that reads it as non-null
        // sees a fully built index.
        runtimeMemory$glyphIndex = index;
        UnihexGlyphAudit.recordCompacted(index);
    }

    @Inject(method = {"getGlyph", "m_214022_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1, allow = 1)
    private void runtimeMemory$lookupGlyph(int codepoint, CallbackInfoReturnable<GlyphInfo> callback) {
        var index = runtimeMemory$glyphIndex;
        if (index != null) {
            // Setting a return value cancels getGlyph, so the index's answer is final, even for
            // codepoints it does not hold.
            callback.setReturnValue(index.getGlyph(codepoint));
        }
    }

    @Inject(method = {"getSupportedGlyphs", "m_6990_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1, allow = 1)
    private void runtimeMemory$supportedGlyphs(CallbackInfoReturnable<IntSet> callback) {
        var index = runtimeMemory$glyphIndex;
        if (index != null) {
            callback.setReturnValue(index.getSupportedGlyphs());
        }
    }
}
