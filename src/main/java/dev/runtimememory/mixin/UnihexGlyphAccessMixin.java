/*
 * Gives the game's unihex glyph records the UnihexGlyphIndex.SourceGlyph interface, returning
 * their final contents, left and right fields unchanged so the glyph index builder can read them.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.UnihexGlyphIndex;

import net.minecraft.client.gui.font.providers.UnihexProvider;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net.minecraft.client.gui.font.providers.UnihexProvider$Glyph", remap = false)
public abstract class UnihexGlyphAccessMixin implements UnihexGlyphIndex.SourceGlyph {
    /**
     * Each shadow falls back to its alias when the plain field name is not found, so one mixin
     * binds under either naming.
     */
    @Shadow(remap = false, aliases = "f_283857_") @Final private UnihexProvider.LineData contents;
    @Shadow(remap = false, aliases = "f_283887_") @Final private int left;
    @Shadow(remap = false, aliases = "f_283848_") @Final private int right;

    @Override
    public UnihexProvider.LineData runtimeMemory$contents() {
        return this.contents;
    }

    @Override
    public int runtimeMemory$left() {
        return this.left;
    }

    @Override
    public int runtimeMemory$right() {
        return this.right;
    }
}
