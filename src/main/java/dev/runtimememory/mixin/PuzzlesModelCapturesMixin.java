/*
 * When the Puzzles Lib display-override object finishes constructing, hands it to
 * PuzzlesModelCaptures.release, unless runtimememory.releaseModelBakeCaptures is set to something
 * other than true.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.PuzzlesModelCaptures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "fuzs.puzzleslib.impl.client.init.ForgeItemDisplayOverrides$1",
        remap = false)
public abstract class PuzzlesModelCapturesMixin {
    /**
     * Read once at class initialization; later changes to the property are ignored.
     */
    @Unique
    private static final boolean runtimeMemory$releaseModelCaptures = Boolean.parseBoolean(
            System.getProperty("runtimememory.releaseModelBakeCaptures", "true"));

    @Inject(method = "<init>", remap = false, require = 1, allow = 1, at = @At("RETURN"))
    private void runtimeMemory$releaseCompletedInputs(CallbackInfo callback) {
        if (runtimeMemory$releaseModelCaptures) {
            PuzzlesModelCaptures.release(this);
        }
    }
}
