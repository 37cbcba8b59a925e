// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biomes, written from the runtime_memory mod's calls
// (f_48202_) and those of the client stand-in's terrain.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Biome keys, and the biomes bound to them. */
public final class Biomes {
    /** PLAINS */
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    /** DESERT */
    public static final ResourceKey<Biome> f_48203_ = key("desert");
    /** FOREST */
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    /** OCEAN */
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    /** NETHER_WASTES */
    public static final ResourceKey<Biome> f_48209_ = key("nether_wastes");
    /** CRIMSON_FOREST */
    public static final ResourceKey<Biome> f_186753_ = key("crimson_forest");
    /** THE_END */
    public static final ResourceKey<Biome> f_48210_ = key("the_end");
    /** END_HIGHLANDS */
    public static final ResourceKey<Biome> f_48164_ = key("end_highlands");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }

    /** A new, unfrozen biome registry holding every key above, each with its own colours. */
    public static MappedRegistry<Biome> bootstrap() {
        // Minecraft's Biomes holds only the keys, and its biomes come from the data-driven
        // registry, so this registry and its colours belong to the stub alone.
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.f_256952_, Lifecycle.stable(), false);
        Registry.m_194579_(registry, f_48202_, new Biome(0x78A7FF, 0xC0D8FF));
        Registry.m_194579_(registry, f_48203_, new Biome(0x6EB1FF, 0xC0D8FF));
        Registry.m_194579_(registry, f_48205_, new Biome(0x79A6FF, 0xC0D8FF));
        Registry.m_194579_(registry, f_48174_, new Biome(0x7BA4FF, 0xC0D8FF));
        Registry.m_194579_(registry, f_48209_, new Biome(0x6EB1FF, 0x330808));
        Registry.m_194579_(registry, f_186753_, new Biome(0x6EB1FF, 0x6B5F63));
        Registry.m_194579_(registry, f_48210_, new Biome(0x000000, 0xA080A0));
        Registry.m_194579_(registry, f_48164_, new Biome(0x000000, 0xA080A0));
        return registry;
    }
}
