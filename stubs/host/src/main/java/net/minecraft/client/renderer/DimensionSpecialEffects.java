// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.DimensionSpecialEffects, written from the runtime_memory
// mod's calls and OverworldFogColorMixin's injection point (one Vec3.m_82542_ call in OverworldEffects.m_5927_).
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    /** Fog colour of a biome darkened by the sky brightness (0 at night, 1 at noon). */
    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);

    public static class OverworldEffects extends DimensionSpecialEffects {
        @Override
        public Vec3 m_5927_(Vec3 fogColor, float brightness) {
            // Blue keeps a little more light than red and green, so night fog turns dark blue rather than black.
            double light = 0.1 + 0.9 * brightness;
            // Minecraft scales red and green by 0.94 × brightness + 0.06 and blue by 0.91 ×
            // brightness + 0.09, so these factors differ from the game's.
            return fogColor.m_82542_(light, light, 0.2 + 0.8 * brightness);
        }
    }
}
