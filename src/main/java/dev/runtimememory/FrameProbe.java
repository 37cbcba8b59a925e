/*
 * Runs a scripted client benchmark from the END phase of each render tick, then writes every frame
 * interval and per-scene statistics to a JSON file. onRender drives a stage counter: stage -1
 * places the player through a task on the integrated server and installs a LockedWorld screen.
 * Even stages warm up (60 s the first time, 10 s later) and odd stages record one interval per
 * render tick for 45 s. Stages 1, 3 and 5 measure the world, a LockedInventory screen, and the
 * world with m_232035_ set to 30; record summarises each one and writeReport runs once stage 6 is
 * reached.
 */
package dev.runtimememory;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Measures the actual client frame loop while retaining the full frame-interval population.
 */
final class FrameProbe {
    /**
     * Nanoseconds per second, the unit of System.nanoTime and of every stored interval.
     */
    private static final long SECOND = 1_000_000_000L;
    private static final int SAMPLE_SECONDS = 45;
    /**
     * One buffer reused by every sampling stage; 300,000 slots over a 45 s stage allow about 6,666
     * intervals per second before the overflow check throws.
     */
    private final long[] intervals = new long[300_000];
    /**
     * One summary map per finished scene, in sampling order, written as the report's scenes list.
     */
    private final List<Map<String, Object>> scenes = new ArrayList<>();
    private long stageStart;
    private long previousFrame;
    /**
     * -1 before setup, 0 to 5 alternating warmup (even) and sampling (odd), and 6 once the report
     * is written, after which every tick returns at once.
     */
    private int stage = -1;
    private int count;
    /**
     * Set on the first qualifying tick so the server-side placement task is queued only once.
     */
    private boolean positioning;
    /**
     * Volatile because the placement task sets these on the server's executor while the render
     * thread reads them.
     */
    private volatile boolean positioned;
    private volatile int cameraY;
    /**
     * nanoTime before which no further GLFW focus request is sent, giving at most one request per
     * second.
     */
    private long nextFocusAttempt;
    /**
     * Count of sampling stages dropped when m_91302_() turned false, reported as
     * discardedFocusSegments.
     */
    private int discardedFocusSegments;
    /**
     * After the first warmup finishes, later warmups shorten from 60 s to 10 s.
     */
    private boolean warmed;

    /**
     * Each call creates and registers a separate probe with its own state.
     */
    static void install() {
        FrameProbe probe = new FrameProbe();
        MinecraftForge.EVENT_BUS.addListener(probe::onRender);
    }

    private void onRender(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || stage == 6) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Frames are ignored until f_91074_ and f_91073_ are set and m_91265_() returns null; no
        // timer or sample changes meanwhile.
        if (client.f_91074_ == null || client.f_91073_ == null || client.m_91265_() != null) {
            return;
        }
        long now = System.nanoTime();
        // When m_91302_() is false, a sampling stage steps back to its warmup with a fresh start
        // time (stage 3 becomes 2 and waits another 10 s) and partial samples are reset; a warmup
        // stage keeps its start time.
        if (!client.m_91302_()) {
            if (now >= nextFocusAttempt) {
                GLFW.glfwFocusWindow(client.m_91268_().m_85439_());
                nextFocusAttempt = now + SECOND;
            }
            if (stage >= 0) {
                if ((stage & 1) != 0) {
                    stage--;
                    stageStart = now;
                    discardedFocusSegments++;
                    LogUtils.getLogger().info(
                            "Runtime Memory frame probe discarded scene after focus loss");
                }
                previousFrame = 0L;
                count = 0;
            }
            return;
        }
        // The task reads the m_6924_ height at column 0,0, keeps cameraY five blocks above it,
        // sets ADVENTURE, sets three ability flags to true and moves the server player to (0.5,
        // cameraY, 0.5).
        if (!positioning) {
            positioning = true;
            client.m_91092_().execute(() -> {
                IntegratedServer server = client.m_91092_();
                ServerPlayer player = server.m_6846_().m_11259_(client.f_91074_.m_20148_());
                int height = server.m_129783_().m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
                cameraY = height + 5;
                player.m_143403_(GameType.ADVENTURE);
                player.m_150110_().f_35936_ = true;
                player.m_150110_().f_35935_ = true;
                player.m_150110_().f_35934_ = true;
                player.m_6885_();
                player.m_6021_(0.5, cameraY, 0.5);
                positioned = true;
            });
        }
        if (!positioned) {
            return;
        }

        // Reapplied every frame on the client player: the same position, a zero vector through
        // m_20334_, and the fixed values 0 and 20 through m_146922_ and m_146926_, so every scene
        // is drawn from an unchanged state.
        client.f_91074_.m_6034_(0.5, cameraY, 0.5);
        client.f_91074_.m_20334_(0.0, 0.0, 0.0);
        client.f_91074_.m_146922_(0.0F);
        client.f_91074_.m_146926_(20.0F);
        // One-time setup: fixed screen, 640x360 window, m_231817_ off, m_232035_ at 260, then the
        // first 60 s warmup starts.
        if (stage == -1) {
            client.m_91152_(new LockedWorld());
            GLFW.glfwSetWindowSize(client.m_91268_().m_85439_(), 640, 360);
            client.f_91066_.m_231817_().m_231514_(false);
            client.f_91066_.m_232035_().m_231514_(260);
            stage = 0;
            stageStart = now;
        }

        // Even stages warm up, odd stages sample.
        if ((stage & 1) == 0) {
            int warmup = warmed ? 10 : 60;
            // Leaving warmup sets previousFrame to now, so the first stored interval starts at the
            // transition and not at an earlier frame.
            if (now - stageStart >= warmup * SECOND) {
                warmed = true;
                stage++;
                stageStart = now;
                previousFrame = now;
                count = 0;
                LogUtils.getLogger().info("Runtime Memory frame probe sampling stage {}", stage);
            }
            return;
        }
        // Throws rather than dropping samples, so each scene keeps its whole interval population.
        if (count == intervals.length) {
            throw new IllegalStateException("Frame probe sample buffer full");
        }
        intervals[count++] = now - previousFrame;
        previousFrame = now;
        // The stage ends on the first frame at or after 45 s, and that frame's interval is already
        // stored.
        if (now - stageStart < (long) SAMPLE_SECONDS * SECOND) {
            return;
        }

        // record runs before stage++ because it names the scene from the odd stage number.
        record(client);
        stage++;
        stageStart = now;
        // LockedInventory appears at the start of the stage-2 warmup and stays through stage 3;
        // stage 4 restores LockedWorld and lowers m_232035_ to 30 for the last scene.
        if (stage == 2) {
            client.m_91152_(new LockedInventory(client));
        }
        if (stage == 4) {
            client.m_91152_(new LockedWorld());
            client.f_91066_.m_232035_().m_231514_(30);
        }
        if (stage == 6) {
            writeReport(client);
        }
    }

    /**
     * Sorts a copy of the current samples and uses nearest rank, index ceil(count*p)-1: with 2000
     * frames p50 is index 999 and p95 index 1899. slowCount is 1% rounded up, at least one, so
     * 2000 frames average the 20 longest intervals.
     */
    private void record(Minecraft client) {
        long[] sorted = Arrays.copyOf(intervals, count);
        Arrays.sort(sorted);
        double total = 0.0;
        double slowTotal = 0.0;
        int slowCount = Math.max(1, (int) Math.ceil(count * 0.01));
        int hitches = 0;
        for (int i = 0; i < count; i++) {
            total += sorted[i];
            if (i >= count - slowCount) {
                slowTotal += sorted[i];
            }
            // Intervals above 50 ms are counted as hitches.
            if (sorted[i] > 50_000_000L) {
                hitches++;
            }
        }

        Map<String, Object> scene = new LinkedHashMap<>();
        // Stage 1, 3, otherwise 5 selects the scene label.
        scene.put("scene", stage == 1 ? "world-uncapped"
                : stage == 3 ? "inventory-jei-uncapped" : "world-capped-30");
        scene.put("screen", client.f_91080_ == null
                ? null : client.f_91080_.getClass().getName());
        scene.put("position", List.of(client.f_91074_.m_20185_(),
                client.f_91074_.m_20186_(), client.f_91074_.m_20189_()));
        scene.put("framebufferWidth", client.m_91268_().m_85441_());
        scene.put("framebufferHeight", client.m_91268_().m_85442_());
        scene.put("windowActive", client.m_91302_());
        scene.put("frames", count);
        scene.put("seconds", total / SECOND);
        // Frames over summed seconds: 2000 intervals totalling 45.2e9 ns give about 44.2 fps.
        scene.put("averageFps", count * SECOND / total);
        // Same formula over only the slowest slowCount intervals.
        scene.put("onePercentLowFps", slowCount * SECOND / slowTotal);
        scene.put("p50FrameMs", sorted[(int) Math.ceil(count * 0.50) - 1] / 1_000_000.0);
        scene.put("p95FrameMs", sorted[(int) Math.ceil(count * 0.95) - 1] / 1_000_000.0);
        scene.put("p99FrameMs", sorted[(int) Math.ceil(count * 0.99) - 1] / 1_000_000.0);
        scene.put("maxFrameMs", sorted[count - 1] / 1_000_000.0);
        scene.put("framesOver50Ms", hitches);
        scene.put("heapUsedBytes",
                Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        // Copied from the unsorted buffer so the intervals stay in frame order.
        scene.put("frameIntervalsNs", Arrays.copyOf(intervals, count));
        scenes.add(scene);
    }

    /**
     * Builds the top-level report from settings read when it runs plus every collected scene, and
     * writes it with Gson to the path in the runtimememory.frameProbe.output property; an
     * IOException is rethrown unchecked from the render callback.
     */
    private void writeReport(Minecraft client) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("method", "RenderTick.END to RenderTick.END; includes intervening "
                + "swap, tick, GC and limiter waits");
        report.put("framebufferWidth", client.m_91268_().m_85441_());
        report.put("framebufferHeight", client.m_91268_().m_85442_());
        report.put("vsync", client.f_91066_.m_231817_().m_231551_());
        report.put("maxHeapBytes", Runtime.getRuntime().maxMemory());
        report.put("discardedFocusSegments", discardedFocusSegments);
        report.put("focusPolicy", "Only uninterrupted foreground scenes; restart scene warmup "
                + "after focus loss");
        report.put("renderDistance", client.f_91066_.m_231984_().m_231551_());
        report.put("position", List.of(client.f_91074_.m_20185_(),
                client.f_91074_.m_20186_(), client.f_91074_.m_20189_()));
        report.put("scenes", scenes);
        Path output = Path.of(System.getProperty("runtimememory.frameProbe.output"));
        try {
            Files.writeString(output, new Gson().toJson(report));
            LogUtils.getLogger().info("Runtime Memory frame probe complete: {}", output);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot write frame probe report", error);
        }
    }

    /**
     * A Screen whose m_7043_ and m_6913_ return false and whose m_7933_ and m_6375_ return true
     * without calling the parent methods.
     */
    private static final class LockedWorld extends Screen {
        private LockedWorld() {
            super(Component.m_237113_("Runtime Memory frame probe"));
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        @Override
        public boolean m_6913_() {
            return false;
        }

        @Override
        public boolean m_7933_(int key, int scan, int modifiers) {
            return true;
        }

        @Override
        public boolean m_6375_(double x, double y, int button) {
            return true;
        }
    }

    /**
     * An InventoryScreen for the client player; m_6913_ returns false and each overridden input
     * method returns true without calling super, so the inventory's own handling of those calls
     * never runs.
     */
    private static final class LockedInventory extends InventoryScreen {
        private LockedInventory(Minecraft client) {
            super(client.f_91074_);
        }

        @Override
        public boolean m_6913_() {
            return false;
        }

        @Override
        public boolean m_7933_(int key, int scan, int modifiers) {
            return true;
        }

        @Override
        public boolean m_6375_(double x, double y, int button) {
            return true;
        }

        @Override
        public boolean m_6348_(double x, double y, int button) {
            return true;
        }

        @Override
        public boolean m_7979_(
                double x,
                double y,
                int button,
                double dx,
                double dy) {
            return true;
        }

        @Override
        public boolean m_6050_(double x, double y, double delta) {
            return true;
        }
    }
}
