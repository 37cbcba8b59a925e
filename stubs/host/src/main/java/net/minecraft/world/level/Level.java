// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level, written from the runtime_memory mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    protected volatile long dayTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public abstract LevelChunk m_6325_(int chunkX, int chunkZ);

    /** An all-air chunk whose sections hold this level's biome registry (default biomes). */
    protected LevelChunk newChunk(ChunkPos pos) {
        Registry<Biome> biomes = registryAccess.m_175515_(Registries.f_256952_);
        LevelChunkSection[] sections = new LevelChunkSection[sectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(biomes);
        }
        return new LevelChunk(this, pos, sections);
    }

    /** getMinBuildHeight: lowest block y, -64 in the overworld, 0 in the nether and the end. */
    @Override
    public int m_141937_() {
        // The height comes from the dimension key here, so any dimension other than the overworld
        // gets 0 and 256; Minecraft reads both from the level's dimension type.
        return dimension == f_46428_ ? -64 : 0;
    }

    /** getHeight: 384 blocks in the overworld, 256 elsewhere. */
    @Override
    public int m_141928_() {
        return dimension == f_46428_ ? 384 : 256;
    }

    public int sectionsCount() {
        return m_141928_() >> 4;
    }

    /** The biome stored for a quart position (4x4x4 cell), read from the chunk's section at that height. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        LevelChunkSection[] sections = m_6325_(quartX >> 2, quartZ >> 2).m_7103_();
        int section = Math.floorDiv((quartY << 2) - m_141937_(), 16);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // Only the section index is clamped. Overworld quartY 85 picks the top section but reads
        // cell 85 & 3 = 1, where Minecraft clamps y to 79 first and reads cell 3.
        return sections[section].m_187996_().m_63087_(quartX & 3, quartY & 3, quartZ & 3);
    }

    /** Daylight from 0 (midnight) to 1 (noon); a day is 24000 ticks and starts at sunrise. */
    public float daylight(float partialTick) {
        double fraction = ((dayTime % 24000L) + partialTick) / 24000.0;
        return (float) Math.max(0.0, Math.min(1.0, 0.5 + Math.sin(fraction * 2.0 * Math.PI)));
    }

    public long dayTime() {
        return dayTime;
    }
}
