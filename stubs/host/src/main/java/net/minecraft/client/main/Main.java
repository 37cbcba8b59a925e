// Stand-in for Minecraft 1.20.1's client entry point net.minecraft.client.main.Main: opens the GLFW window, lets Forge
// construct the mods, starts an integrated server with a player in the overworld, and runs the client loop (20 client
// ticks a second, frames as fast as the options allow) until -Dhost.ticks=N or -Dhost.seconds=S ends it.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long SEED = 0x5EEDL;

    private Main() {
    }

    /**
     * The arguments are ignored here; Minecraft's Main parses options such as the username, game
     * directory and window size from them.
     */
    public static void main(String[] args) {
        try {
            run();
        } catch (Throwable crash) {
            System.err.println("---- Minecraft (stand-in) crashed ----");
            crash.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void run() throws Exception {
        long tickLimit = Long.getLong("host.ticks", 0L);
        double secondLimit = Double.parseDouble(System.getProperty("host.seconds", "0"));
        Window window = new Window(854, 480, "Minecraft 1.20.1 (stand-in)");
        RenderSystem.initRenderThread();
        Minecraft minecraft = new Minecraft(window);

        ModLoader.loadMods();
        MinecraftForge.EVENT_BUS.post(new RegisterClientReloadListenersEvent(minecraft.m_91098_()));
        minecraft.m_91391_();

        long start = System.nanoTime();
        long tickClock = start;
        long ticks = 0;
        long lastFrame = start;
        boolean joined = false;
        while (!window.shouldClose()) {
            long now = System.nanoTime();
            if (secondLimit > 0 && now - start >= secondLimit * 1e9) {
                break;
            }
            Throwable serverCrash = joined ? minecraft.m_91092_().failure() : null;
            if (serverCrash != null) {
                throw new IllegalStateException("The integrated server crashed", serverCrash);
            }
            minecraft.runAllTasks();
            // As in the game, the world is joined only after the start-up resource load has finished.
            if (!joined && minecraft.m_91265_() == null) {
                // Here the world is joined as soon as loading ends, with no title screen or world
                // selection as in the game.
                joinWorld(minecraft);
                joined = true;
            }
            // Ticks due by the clock, at most 10 per frame, as the game's timer does after a stall.
            long due = (now - tickClock) / TICK_NANOS;
            tickClock += due * TICK_NANOS;
            boolean finished = false;
            for (long i = 0; i < Math.min(due, 10); i++) {
                tick(minecraft);
                // host.ticks counts the ticks played in the world.
                if (tickLimit > 0 && minecraft.f_91073_ != null && ++ticks >= tickLimit) {
                    finished = true;
                    break;
                }
            }
            if (finished) {
                break;
            }
            float partialTick = (float) (now - tickClock) / TICK_NANOS;
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
            minecraft.gameRenderer.render(partialTick);
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
            if (minecraft.m_91265_() != null) {
                minecraft.m_91265_().render(partialTick);
            }
            window.updateDisplay();
            lastFrame = limitFrameRate(minecraft.f_91066_, lastFrame);
        }
        minecraft.stop();
        window.close();
    }

    private static void tick(Minecraft minecraft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        boolean paused = minecraft.isPaused();
        if (minecraft.m_91092_() != null) {
            minecraft.m_91092_().setPaused(paused);
        }
        if (!paused && minecraft.f_91073_ != null) {
            minecraft.f_91073_.tick();
            minecraft.f_91074_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Sleeps out the rest of the frame when the frame-rate limit option is below unlimited. */
    private static long limitFrameRate(Options options, long lastFrame) throws InterruptedException {
        int limit = options.m_232035_().m_231551_();
        if (limit < Options.UNLIMITED_FRAMERATE) {
            long next = lastFrame + 1_000_000_000L / limit;
            long wait;
            while ((wait = next - System.nanoTime()) > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        return System.nanoTime();
    }

    /** Starts the integrated server; it logs the player in with the chunks within render distance, then places the player at 0,0. */
    private static void joinWorld(Minecraft minecraft) {
        RegistryAccess registries = new RegistryAccess.ImmutableRegistryAccess(List.of(Biomes.bootstrap()));
        IntegratedServer server = new IntegratedServer(registries, SEED);
        minecraft.setServer(server);
        server.start();
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
        int radius = minecraft.f_91066_.m_231984_().m_231551_();
        server.execute(() -> {
            ServerLevel overworld = server.m_129783_();
            List<ClientboundLevelChunkPacketData> chunks = new ArrayList<>();
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    chunks.add(new ClientboundLevelChunkPacketData(overworld.m_6325_(x, z)));
                }
            }
            ServerPlayer player = new ServerPlayer(uuid,
                    packet -> minecraft.execute(() -> packet.accept(minecraft.f_91074_)));
            server.m_6846_().add(player);
            minecraft.execute(() -> {
                ClientLevel level = new ClientLevel(overworld.m_46472_(), registries);
                level.setDayTime(overworld.dayTime());
                chunks.forEach(level::receiveChunk);
                minecraft.f_91074_ = new LocalPlayer(uuid);
                minecraft.f_91073_ = level;
            });
            player.m_6021_(0.5, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
        });
    }
}
