// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer, written from the runtime_memory mod's calls:
// a server thread ticking its levels 20 times a second and running the tasks handed to execute(Runnable).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public abstract class MinecraftServer implements Executor {
    private static final long TICK_NANOS = 50_000_000L;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean running = true;
    private volatile Throwable failure;
    protected volatile boolean paused;

    protected MinecraftServer(RegistryAccess registryAccess, long seed) {
        for (ResourceKey<Level> dimension : new ResourceKey[] {Level.f_46428_, Level.f_46429_, Level.f_46430_}) {
            levels.put(dimension, new ServerLevel(dimension, registryAccess, seed));
        }
        thread = new Thread(this::run, "Server thread");
        thread.setDaemon(true);
    }

    public void start() {
        thread.start();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    @Override
    public void execute(Runnable task) {
        // Tasks are always queued in this stub, even from the server thread, whereas Minecraft's
        // event loop runs a task at once when it is called on its own thread.
        tasks.add(task);
    }

    /** The error that stopped the server thread, or null while it runs. */
    public Throwable failure() {
        return failure;
    }

    public void halt() {
        running = false;
        thread.interrupt();
    }

    private void run() {
        try {
            long next = System.nanoTime();
            while (running) {
                if (!paused) {
                    for (ServerLevel level : levels.values()) {
                        level.tick();
                    }
                }
                // There is no catch-up limit here: after a long stall every missed tick runs back
                // to back, whereas Minecraft skips ahead when it falls more than two seconds
                // behind.
                next += TICK_NANOS;
                long wait;
                // Between ticks the thread runs queued tasks until the next tick is due.
                while ((wait = next - System.nanoTime()) > 0) {
                    Runnable task = tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task != null) {
                        task.run();
                    }
                }
            }
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        } catch (Throwable error) {
            failure = error;
        }
    }
}
