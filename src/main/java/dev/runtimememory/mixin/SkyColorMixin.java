/*
 * Routes ClientLevel's sky colour computation through ScopedColorSamples: the Gaussian cubic
 * sample of the sky colour goes to ScopedColorSamples.sample, and the Vec3.fromRGB24 colour
 * conversion inside the fetcher lambda goes to ScopedColorSamples.rgb. Each handler passes its
 * arguments through unchanged, so the result is whatever those helpers return.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.ScopedColorSamples;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

// Each group pairs the official and obfuscated name of one call site; exactly one of them applies.
@Mixin(value = ClientLevel.class, remap = false)
public abstract class SkyColorMixin {
    /**
     * Listing both method names lets one redirect find getSkyColor under whichever name is
     * present; require 0 keeps the unmatched partner from failing by itself, which leaves the
     * count to the group.
     */
    @Redirect(
        method = {"getSkyColor", "m_171660_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;gaussianSampleVec3(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$skyScope", min = 1, max = 1)
    private Vec3 runtimeMemory$skyScopeDev(Vec3 position, CubicSampler.Vec3Fetcher fetcher) {
        return ScopedColorSamples.sample(position, fetcher);
    }

    @Redirect(
        method = {"getSkyColor", "m_171660_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;m_130038_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$skyScope", min = 1, max = 1)
    private Vec3 runtimeMemory$skyScopeRuntime(Vec3 position, CubicSampler.Vec3Fetcher fetcher) {
        return ScopedColorSamples.sample(position, fetcher);
    }

    /**
     * These handlers are static because Mixin requires a redirect handler to match the static-ness
     * of the method it injects into, here the lambda named lambda$getSkyColor$11 or m_194159_.
     */
    @Redirect(
        method = {"lambda$getSkyColor$11", "m_194159_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;fromRGB24(I)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$skyRgb", min = 1, max = 1)
    private static Vec3 runtimeMemory$skyRgbDev(int rgb) {
        return ScopedColorSamples.rgb(rgb);
    }

    @Redirect(
        method = {"lambda$getSkyColor$11", "m_194159_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;m_82501_(I)Lnet/minecraft/world/phys/Vec3;"),
        remap = false, require = 0
    )
    @Group(name = "runtimeMemory$skyRgb", min = 1, max = 1)
    private static Vec3 runtimeMemory$skyRgbRuntime(int rgb) {
        return ScopedColorSamples.rgb(rgb);
    }
}
