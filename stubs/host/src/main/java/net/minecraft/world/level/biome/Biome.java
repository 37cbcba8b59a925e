// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome, written from the runtime_memory mod's calls and the
// client stand-in's sky and fog colours.
package net.minecraft.world.level.biome;

/** A biome's sky and fog colours (packed RGB). */
public final class Biome {
    private final int skyColor;
    private final int fogColor;

    public Biome(int skyColor, int fogColor) {
        this.skyColor = skyColor;
        this.fogColor = fogColor;
    }

    /** getSkyColor */
    public int m_47463_() {
        return skyColor;
    }

    /** getFogColor */
    public int m_47539_() {
        return fogColor;
    }
}
