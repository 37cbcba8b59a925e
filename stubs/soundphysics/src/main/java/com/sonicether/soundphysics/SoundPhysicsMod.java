// Stand-in for Sound Physics Remastered's client side: every second it clones the chunks around the player, and casts
// its sound rays from the player through that snapshot to measure how much of the surroundings is solid.
package com.sonicether.soundphysics;

import com.mojang.logging.LogUtils;
import com.sonicether.soundphysics.world.ClonedClientLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("sound_physics_remastered")
public class SoundPhysicsMod {
    private static final int CLONE_INTERVAL_TICKS = 20;
    private static final int CLONE_RANGE_CHUNKS = 2;
    private static final int RAYS = 32;
    private static final int RAY_LENGTH = 48;
    private static int ticks;
    private static boolean reported;

    public SoundPhysicsMod() {
        MinecraftForge.EVENT_BUS.addListener(SoundPhysicsMod::onClientTick);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (event.phase != TickEvent.Phase.END || level == null || player == null || ticks++ % CLONE_INTERVAL_TICKS != 0) {
            return;
        }
        int x = (int) Math.floor(player.m_20185_());
        int y = (int) Math.floor(player.m_20186_());
        int z = (int) Math.floor(player.m_20189_());
        ClonedClientLevel snapshot = new ClonedClientLevel(level, x >> 4, z >> 4, CLONE_RANGE_CHUNKS);
        // Rays start at the player here, while Sound Physics Remastered casts them from each
        // sound's source when that sound plays.
        double occlusion = castRays(snapshot, x, y + 1, z);
        if (!reported && snapshot.chunkCount() > 0) {
            reported = true;
            LogUtils.getLogger().info("Sound Physics cloned {} chunks around {} {} {}: solid share of sound rays {}",
                    snapshot.chunkCount(), x, y, z, String.format("%.3f", occlusion));
        }
    }

    /** The share of ray steps that hit a non-air block, over rays spread evenly on a sphere (golden-angle spiral). */
    static double castRays(ClonedClientLevel level, int x, int y, int z) {
        int solid = 0;
        int steps = 0;
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int ray = 0; ray < RAYS; ray++) {
            double dy = 1.0 - 2.0 * (ray + 0.5) / RAYS;
            double radius = Math.sqrt(1.0 - dy * dy);
            double dx = Math.cos(golden * ray) * radius;
            double dz = Math.sin(golden * ray) * radius;
            for (int step = 1; step <= RAY_LENGTH; step++) {
                BlockPos pos = new BlockPos((int) Math.floor(x + 0.5 + dx * step), (int) Math.floor(y + 0.5 + dy * step),
                        (int) Math.floor(z + 0.5 + dz * step));
                steps++;
                if (!level.m_8055_(pos).m_60795_()) {
                    solid++;
                }
            }
        }
        return steps == 0 ? 0.0 : (double) solid / steps;
    }
}
