// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel, written from the runtime_memory mod's calls
// and SkyColorMixin's injection points (one CubicSampler.m_130038_ call in m_171660_, one Vec3.m_82501_ call in the static m_194159_).
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final DimensionSpecialEffects effects = new DimensionSpecialEffects.OverworldEffects();
    private LevelChunk empty;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess);
    }

    /** A chunk received from the server, read into a fresh chunk of this level. */
    public void receiveChunk(ClientboundLevelChunkPacketData packet) {
        ChunkPos pos = packet.pos();
        chunks.put(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_), packet.read(newChunk(pos)));
    }

    /** Loaded chunk, or an all-air chunk of default biomes where the server sent none. */
    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
        if (chunk != null) {
            return chunk;
        }
        if (empty == null) {
            empty = newChunk(new ChunkPos(chunkX, chunkZ));
        }
        return empty;
    }

    /** hasChunk: whether the server has sent this chunk. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public DimensionSpecialEffects m_104583_() {
        return effects;
    }

    public void tick() {
        // Day time always advances here, whereas Minecraft's ClientLevel advances it only while
        // the doDaylightCycle rule holds, and also advances game time.
        dayTime++;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** Sky colour at a position: biome sky colours blended over the surrounding quarts, scaled by daylight. */
    public Vec3 m_171660_(Vec3 position, float partialTick) {
        Vec3 quarts = new Vec3((position.f_82479_ - 2.0) / 4.0, (position.f_82480_ - 2.0) / 4.0, (position.f_82481_ - 2.0) / 4.0);
        Vec3 sky = CubicSampler.m_130038_(quarts, (x, y, z) -> m_194159_(this, x, y, z));
        // Only daylight scales the colour here; Minecraft's getSkyColor also darkens it for rain
        // and thunder and brightens it during a lightning flash.
        float light = daylight(partialTick);
        return new Vec3(sky.f_82479_ * light, sky.f_82480_ * light, sky.f_82481_ * light);
    }

    private static Vec3 m_194159_(ClientLevel level, int quartX, int quartY, int quartZ) {
        return Vec3.m_82501_(level.getNoiseBiome(quartX, quartY, quartZ).m_203334_().m_47463_());
    }
}
