/*
 * Replaces the CubicSampler Gaussian sample inside FogRenderer's setupColor with
 * ScopedColorSamples.sample, which gets the same position and fetcher; the Vec3 it returns is used
 * where the direct result was. The target call can carry either of two names, so one handler
 * exists for each name. Each handler has require=0, so the one that finds nothing is not an error
 * on its own.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ScopedColorSamples;

import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Opens a colour scope around the Gaussian fog-colour sample, so the overworld fog multiplies
 * that OverworldFogColorMixin routes through ScopedColorSamples are cached within one sample.
 */
@Mixin(value = FogRenderer.class, remap = false)
public abstract class FogColorScopeMixin {
    /**
     * Official-name twin of the redirect below; the group fails loading unless exactly one of the
     * pair matches.
     */
    @Redirect(
        method = {"setupColor", "m_109018_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;gaussianSampleVec3(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$fogScope", min = 1, max = 1)
    private static Vec3 runtimeMemory$fogScopeDev(Vec3 position, CubicSampler.Vec3Fetcher fetcher) {
        // Nothing is added or changed here. setupColor receives exactly what the scoped sampler
        // returns for the untouched position and fetcher.
        return ScopedColorSamples.sample(position, fetcher);
    }

    /**
     * Same call under its runtime name; both handlers must stay identical.
     */
    @Redirect(
        method = {"setupColor", "m_109018_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;m_130038_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$fogScope", min = 1, max = 1)
    private static Vec3 runtimeMemory$fogScopeRuntime(Vec3 position, CubicSampler.Vec3Fetcher fetcher) {
        return ScopedColorSamples.sample(position, fetcher);
    }
}
