/*
 * Exposes a palette configuration's factory and bit count through PaletteConfigurationView. It
 * also makes the zero-bit storage created in createData come from CommonZeroStorage.forSize
 * instead of a freshly constructed ZeroBitStorage.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.CommonZeroStorage;
import dev.runtimememory.PaletteConfigurationView;

import net.minecraft.util.ZeroBitStorage;
import net.minecraft.world.level.chunk.Palette;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.minecraft.world.level.chunk.PalettedContainer$Configuration", remap = false)
public abstract class PaletteConfigurationMixin implements PaletteConfigurationView {

    @Shadow(aliases = "f_188085_") @Final private Palette.Factory factory;

    @Shadow(aliases = "f_188086_") @Final private int bits;

    @Override
    public Object runtimeMemory$paletteFactory() {
        return factory;
    }

    @Override
    public int runtimeMemory$paletteBits() {
        return bits;
    }

    /**
     * Matches the single ZeroBitStorage construction in createData under either method name;
     * require and allow of 1 make applying fail if that construction is absent or matched more
     * than once. The size argument is the one the original constructor would have received.
     */
    @Redirect(method = {
            "createData(Lnet/minecraft/core/IdMap;Lnet/minecraft/world/level/chunk/PaletteResize;I)Lnet/minecraft/world/level/chunk/PalettedContainer$Data;",
            "m_188091_(Lnet/minecraft/core/IdMap;Lnet/minecraft/world/level/chunk/PaletteResize;I)Lnet/minecraft/world/level/chunk/PalettedContainer$Data;"
    }, remap = false, require = 1, allow = 1, at = @At(value = "NEW",
            target = "(I)Lnet/minecraft/util/ZeroBitStorage;"))
    private ZeroBitStorage runtimeMemory$shareZeroStorage(int size) {
        return CommonZeroStorage.forSize(size);
    }
}
