/*
 * Replaces the new ZeroBitStorage(size) expression in PalettedContainer.unpack with
 * CommonZeroStorage.forSize(size), so unpack takes this storage from that method instead of
 * allocating it.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.CommonZeroStorage;

import net.minecraft.util.ZeroBitStorage;
import net.minecraft.world.level.chunk.PalettedContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Shares the zero-bit storage of decoded one-value containers, as PaletteConfigurationMixin does for
 * containers built through createData.
 */
@Mixin(value = PalettedContainer.class, remap = false)
public abstract class PalettedContainerUnpackMixin {

    /**
     * A NEW redirect hands the handler the constructor's int argument and uses its return value as
     * the result of the expression. require and allow of 1 make loading fail unless exactly one
     * such allocation is found in whichever of the two listed methods exists.
     */
    @Redirect(method = {
            "unpack(Lnet/minecraft/core/IdMap;Lnet/minecraft/world/level/chunk/PalettedContainer$Strategy;Lnet/minecraft/world/level/chunk/PalettedContainerRO$PackedData;)Lcom/mojang/serialization/DataResult;",
            "m_188067_(Lnet/minecraft/core/IdMap;Lnet/minecraft/world/level/chunk/PalettedContainer$Strategy;Lnet/minecraft/world/level/chunk/PalettedContainerRO$PackedData;)Lcom/mojang/serialization/DataResult;"
    }, remap = false, require = 1, allow = 1, at = @At(value = "NEW",
            target = "(I)Lnet/minecraft/util/ZeroBitStorage;"))
    private static ZeroBitStorage runtimeMemory$shareUnpackedZeroStorage(int size) {
        // The decoded storage of a one-entry palette comes from the same per-size instances as the
        // constructors' storage.
        return CommonZeroStorage.forSize(size);
    }
}
