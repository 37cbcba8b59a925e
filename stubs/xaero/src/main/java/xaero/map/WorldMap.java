// Stand-in for Xaero's World Map's client side: as the player moves it maps the loaded chunks around them, one chunk
// per client tick, writing each column's top block height and block palette index into bit arrays, which the stand-in
// does not keep.
package xaero.map;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import xaero.map.misc.ConsistentBitArray;

@Mod("xaeroworldmap")
public class WorldMap {
    private static final int RANGE_CHUNKS = 2;
    private static final int HEIGHT_BITS = 9;
    private static final int PALETTE_BITS = 4;
    private static final Set<Long> MAPPED = new HashSet<>();

    public WorldMap() {
        MinecraftForge.EVENT_BUS.addListener(WorldMap::onClientTick);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (event.phase != TickEvent.Phase.END || level == null || player == null) {
            return;
        }
        int centreX = (int) Math.floor(player.m_20185_()) >> 4;
        int centreZ = (int) Math.floor(player.m_20189_()) >> 4;
        for (int x = centreX - RANGE_CHUNKS; x <= centreX + RANGE_CHUNKS; x++) {
            for (int z = centreZ - RANGE_CHUNKS; z <= centreZ + RANGE_CHUNKS; z++) {
                long key = ChunkPos.m_45589_(x, z);
                if (!MAPPED.contains(key) && level.m_7232_(x, z)) {
                    map(level, level.m_6325_(x, z), x, z);
                    MAPPED.add(key);
                    if (MAPPED.size() == (2 * RANGE_CHUNKS + 1) * (2 * RANGE_CHUNKS + 1)) {
                        LogUtils.getLogger().info("Xaero's World Map mapped {} chunks around the player", MAPPED.size());
                    }
                    return;
                }
            }
        }
    }

    /** Top heights above the level's minimum and top block palette indexes, one entry per column. */
    static void map(ClientLevel level, LevelChunk chunk, int chunkX, int chunkZ) {
        int min = level.m_141937_();
        ConsistentBitArray heights = new ConsistentBitArray(HEIGHT_BITS, 256);
        ConsistentBitArray blocks = new ConsistentBitArray(PALETTE_BITS, 256);
        List<BlockState> palette = new ArrayList<>();
        for (int column = 0; column < 256; column++) {
            int x = (chunkX << 4) + (column & 15);
            int z = (chunkZ << 4) + (column >> 4);
            for (int y = level.m_151558_() - 1; y >= min; y--) {
                BlockState state = chunk.m_8055_(new BlockPos(x, y, z));
                if (!state.m_60795_()) {
                    int index = palette.indexOf(state);
                    if (index < 0) {
                        index = palette.size();
                        palette.add(state);
                    }
                    heights.set(column, y - min);
                    blocks.set(column, index);
                    break;
                }
            }
        }
    }
}
