// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.FogRenderer, written from FogColorScopeMixin's
// injection point: m_109018_ makes one CubicSampler.m_130038_ call, sampling biome fog colours around the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    /** Computes this frame's fog colour and makes it the clear colour. */
    public static void m_109018_(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorld) {
        Vec3 eye = camera.m_90583_();
        float light = level.daylight(partialTick);
        DimensionSpecialEffects effects = level.m_104583_();
        Vec3 quarts = new Vec3((eye.f_82479_ - 2.0) / 4.0, (eye.f_82480_ - 2.0) / 4.0, (eye.f_82481_ - 2.0) / 4.0);
        Vec3 fog = CubicSampler.m_130038_(quarts, (x, y, z) ->
                effects.m_5927_(Vec3.m_82501_(level.getNoiseBiome(x, y, z).m_203334_().m_47539_()), light));
        // Near render distances the fog takes more of the sky colour, as the horizon is closer.
        Vec3 sky = level.m_171660_(eye, partialTick);
        // Minecraft weights the sky by 1 - (0.25 + 0.75 × renderDistance / 32)^0.25 instead, and
        // also handles water, lava, rain and sunrise colours, which this stub skips.
        double skyShare = Math.max(0.0, 1.0 - renderDistance / 16.0) * 0.5;
        double dim = 1.0 - darkenWorld;
        fogRed = (float) ((fog.f_82479_ + (sky.f_82479_ - fog.f_82479_) * skyShare) * dim);
        fogGreen = (float) ((fog.f_82480_ + (sky.f_82480_ - fog.f_82480_) * skyShare) * dim);
        fogBlue = (float) ((fog.f_82481_ + (sky.f_82481_ - fog.f_82481_) * skyShare) * dim);
        GL11.glClearColor(fogRed, fogGreen, fogBlue, 0.0F);
    }
}
