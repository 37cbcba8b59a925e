/*
 * Hooks the end of UnihexProvider.Definition's loadData so each freshly loaded provider is asked
 * to compact itself; the cast to UnihexGlyphStorage holds because UnihexGlyphProviderMixin makes
 * UnihexProvider implement that interface.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.UnihexGlyphStorage;

import java.io.InputStream;

import net.minecraft.client.gui.font.providers.UnihexProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = UnihexProvider.Definition.class, remap = false)
public abstract class UnihexGlyphLoaderMixin {
    /**
     * allow 1 means loadData may offer only one return point to inject at.
     */
    @Inject(method = {"loadData", "m_285832_"}, at = @At("RETURN"), remap = false, require = 1, allow = 1)
    private void runtimeMemory$compactLoadedFont(InputStream input, CallbackInfoReturnable<UnihexProvider> callback) {
        ((UnihexGlyphStorage) callback.getReturnValue()).runtimeMemory$compactUnihex();
    }
}
