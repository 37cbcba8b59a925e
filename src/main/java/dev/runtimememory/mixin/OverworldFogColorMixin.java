/*
 * Routes the vector multiply inside the overworld's brightness-dependent fog color through
 * ScopedColorSamples.multiply. Two redirects cover the named and the SRG form of the Vec3 multiply
 * call. The shared group with min and max of 1 requires exactly one of them to match, while
 * require = 0 lets the other miss silently.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ScopedColorSamples;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DimensionSpecialEffects.OverworldEffects.class, remap = false)
public abstract class OverworldFogColorMixin {

    @Group(name = "runtimeMemory$fogMultiply", min = 1, max = 1)
    @Redirect(
            method = {"getBrightnessDependentFogColor", "m_5927_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/Vec3;multiply(DDD)Lnet/minecraft/world/phys/Vec3;"),
            remap = false,
            require = 0
    )
    private Vec3 runtimeMemory$fogMultiplyDev(Vec3 value, double x, double y, double z) {
        // The exact class test keeps subclasses of OverworldEffects, which inherit this method, on
        // the plain multiply through m_82542_.
        return ((Object) this).getClass() == DimensionSpecialEffects.OverworldEffects.class
                ? ScopedColorSamples.multiply(value, x, y, z)
                : value.m_82542_(x, y, z);
    }

    @Group(name = "runtimeMemory$fogMultiply", min = 1, max = 1)
    @Redirect(
            method = {"getBrightnessDependentFogColor", "m_5927_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/Vec3;m_82542_(DDD)Lnet/minecraft/world/phys/Vec3;"),
            remap = false,
            require = 0
    )
    private Vec3 runtimeMemory$fogMultiplyRuntime(Vec3 value, double x, double y, double z) {
        // Same dispatch as the named-form redirect, for the build in which the call uses the SRG
        // name.
        return ((Object) this).getClass() == DimensionSpecialEffects.OverworldEffects.class
                ? ScopedColorSamples.multiply(value, x, y, z)
                : value.m_82542_(x, y, z);
    }
}
