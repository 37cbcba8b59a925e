// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft, written from the runtime_memory mod's calls.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public class Minecraft implements Executor {
    public static final ResourceLocation f_91058_ = new ResourceLocation("minecraft", "uniform");
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_;
    public Font f_91062_;

    private final Window window;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(Minecraft.class.getClassLoader());
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final FontManager fontManager = new FontManager();
    private IntegratedServer server;
    private Overlay overlay;
    private CompletableFuture<Void> pendingReload;

    public Minecraft(Window window) {
        instance = this;
        this.window = window;
        this.f_91066_ = new Options(this);
        window.updateVsync(f_91066_.m_231817_().m_231551_());
        // The game's own reload listeners come before the mods' ones.
        resourceManager.m_7217_(fontManager);
        f_91062_ = fontManager.createFont();
        // A resized window lays the open screen out again at the new size.
        window.setResizeListener(() -> {
            if (f_91080_ != null) {
                f_91080_.m_6575_(this, window.m_85441_(), window.m_85442_());
            }
        });
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Overlay m_91265_() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public boolean m_91302_() {
        return window.isFocused();
    }

    public Window m_91268_() {
        return window;
    }

    public IntegratedServer m_91092_() {
        return server;
    }

    public void setServer(IntegratedServer server) {
        this.server = server;
    }

    public ReloadableResourceManager m_91098_() {
        return resourceManager;
    }

    public void m_91152_(Screen screen) {
        // The old screen gets no removed() call here, and null stays null; Minecraft calls
        // removed() on the old screen and swaps null for the title screen when no world is open.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85441_(), window.m_85442_());
        }
    }

    /** Whether the game is paused: a singleplayer world behind a pause screen. */
    public boolean isPaused() {
        // A world opened to LAN still pauses here, while Minecraft never pauses a published
        // singleplayer world.
        return server != null && f_91080_ != null && f_91080_.m_7043_();
    }

    /**
     * Reloads every registered resource listener in the background and shows the loading overlay until it is done;
     * a reload asked for while one runs returns the running one.
     */
    public CompletableFuture<Void> m_91391_() {
        if (pendingReload != null && !pendingReload.isDone()) {
            return pendingReload;
        }
        CompletableFuture<Void> reload = resourceManager.reload(ForkJoinPool.commonPool(), this);
        pendingReload = reload;
        overlay = new LoadingOverlay(this, reload);
        return reload;
    }

    /** Stops the integrated server and frees the font textures (on the render thread). */
    public void stop() {
        if (server != null) {
            server.halt();
        }
        fontManager.close();
    }

    @Override
    public void execute(Runnable task) {
        // A task is always queued here, even from the game thread; Minecraft runs it at once when
        // called on its own thread outside a running task.
        tasks.add(task);
    }

    /** Runs the tasks queued for the game thread (reload steps, packets from the server). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
