// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel, written from the runtime_memory mod's calls.
// Terrain is generated plainly and deterministically from the world seed, the dimension and the block position.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private static final int SEA_LEVEL = 62;
    private final long seed;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed) {
        super(dimension, registryAccess);
        // Each dimension gets its own terrain seed by mixing in the hash of its location, unlike
        // Minecraft, whose dimensions all generate from the world seed.
        this.seed = seed ^ dimension.m_135782_().toString().hashCode() * 0x9E3779B97F4A7C15L;
    }

    public void tick() {
        // A tick only advances the day time in this stub, unlike Minecraft, so entities, weather
        // and block ticks never run.
        dayTime++;
    }

    /** The chunk at that position, generated on first request and kept. */
    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // Chunks are generated on whatever thread asks and are kept for good, whereas Minecraft
        // loads and unloads them through its chunk system.
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), key -> generate(new ChunkPos(chunkX, chunkZ)));
    }

    /** getHeight: one above the highest non-air block (MOTION_BLOCKING_NO_LEAVES: solids and fluids; there are no leaves). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and the column is scanned from the top, whereas Minecraft
        // reads the stored heightmap of that type.
        LevelChunkSection[] sections = m_6325_(x >> 4, z >> 4).m_7103_();
        for (int i = sections.length - 1; i >= 0; i--) {
            for (int y = 15; y >= 0; y--) {
                if (!sections[i].m_62982_(x & 15, y, z & 15).m_60795_()) {
                    return m_141937_() + i * 16 + y + 1;
                }
            }
        }
        return m_141937_();
    }

    /**
     * Blocks and biomes come from this stub's own value noise rather than Minecraft's world
     * generator, so no structures, features or carved caves appear in the overworld.
     */
    private LevelChunk generate(ChunkPos pos) {
        LevelChunk chunk = newChunk(pos);
        LevelChunkSection[] sections = chunk.m_7103_();
        int minY = m_141937_();
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                int x = pos.f_45578_ * 16 + bx;
                int z = pos.f_45579_ * 16 + bz;
                for (int y = minY; y < minY + sections.length * 16; y++) {
                    BlockState state = block(x, y, z);
                    if (!state.m_60795_()) {
                        sections[(y - minY) >> 4].m_62986_(bx, (y - minY) & 15, bz, state);
                    }
                }
            }
        }
        Registry<Biome> biomes = m_9598_().m_175515_(Registries.f_256952_);
        for (int i = 0; i < sections.length; i++) {
            for (int qx = 0; qx < 4; qx++) {
                for (int qy = 0; qy < 4; qy++) {
                    for (int qz = 0; qz < 4; qz++) {
                        int x = pos.f_45578_ * 16 + qx * 4 + 2;
                        int y = minY + i * 16 + qy * 4 + 2;
                        int z = pos.f_45579_ * 16 + qz * 4 + 2;
                        Holder<Biome> holder = biomes.m_246971_(biome(x, y, z));
                        sections[i].setBiome(qx, qy, qz, holder);
                    }
                }
            }
        }
        return chunk;
    }

    private BlockState block(int x, int y, int z) {
        if (m_46472_() == f_46429_) {
            if (y == 0 || y == 127) return Blocks.f_50752_.m_49966_();
            if (y > 127) return Blocks.f_50016_.m_49966_();
            boolean cave = noise(x / 24.0, y / 12.0, z / 24.0) > 0.55;
            if (!cave) return Blocks.f_50134_.m_49966_();
            return y < 32 ? Blocks.f_49991_.m_49966_() : Blocks.f_50016_.m_49966_();
        }
        if (m_46472_() == f_46430_) {
            // Scattered floating islands: end stone where the island noise is above 0.35, thickest at its peaks.
            double island = noise(x / 24.0, 0.0, z / 24.0);
            int top = 56 + (int) (island * 12.0);
            int bottom = 56 - (int) ((island - 0.35) * 60.0);
            return island > 0.35 && y <= top && y >= bottom ? Blocks.f_50259_.m_49966_() : Blocks.f_50016_.m_49966_();
        }
        int height = surface(x, z);
        if (y == m_141937_()) return Blocks.f_50752_.m_49966_();
        if (y < height - 3) return Blocks.f_50069_.m_49966_();
        if (y < height) return height <= SEA_LEVEL + 1 ? Blocks.f_49992_.m_49966_() : Blocks.f_50493_.m_49966_();
        if (y == height) return height <= SEA_LEVEL + 1 ? Blocks.f_49992_.m_49966_() : Blocks.f_50440_.m_49966_();
        return y <= SEA_LEVEL ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /** Overworld surface height: two octaves of value noise around y 68. */
    private int surface(int x, int z) {
        return 68 + (int) Math.round(24.0 * (noise(x / 96.0, 0.0, z / 96.0) - 0.5) + 8.0 * (noise(x / 24.0, 7.0, z / 24.0) - 0.5));
    }

    private ResourceKey<Biome> biome(int x, int y, int z) {
        double climate = noise(x / 160.0, 3.0, z / 160.0);
        if (m_46472_() == f_46429_) {
            return climate < 0.5 ? Biomes.f_48209_ : Biomes.f_186753_;
        }
        if (m_46472_() == f_46430_) {
            return climate < 0.5 ? Biomes.f_48210_ : Biomes.f_48164_;
        }
        if (surface(x, z) <= SEA_LEVEL) return Biomes.f_48174_;
        return climate < 0.35 ? Biomes.f_48205_ : climate < 0.65 ? Biomes.f_48202_ : Biomes.f_48203_;
    }

    /** Trilinear value noise in [0, 1) over a lattice of hashed corner values. */
    private double noise(double x, double y, double z) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int z0 = (int) Math.floor(z);
        double fx = smooth(x - x0);
        double fy = smooth(y - y0);
        double fz = smooth(z - z0);
        double result = 0.0;
        for (int corner = 0; corner < 8; corner++) {
            int cx = corner & 1;
            int cy = (corner >> 1) & 1;
            int cz = (corner >> 2) & 1;
            double weight = (cx == 1 ? fx : 1 - fx) * (cy == 1 ? fy : 1 - fy) * (cz == 1 ? fz : 1 - fz);
            result += weight * lattice(x0 + cx, y0 + cy, z0 + cz);
        }
        return result;
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private double lattice(int x, int y, int z) {
        long h = seed;
        h = (h ^ x) * 0x9E3779B97F4A7C15L;
        h = (h ^ y) * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ z) * 0x165667B19E3779F9L;
        h ^= h >>> 31;
        return (h >>> 11) / (double) (1L << 53);
    }
}
