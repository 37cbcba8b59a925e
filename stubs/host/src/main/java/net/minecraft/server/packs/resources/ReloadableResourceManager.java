// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ReloadableResourceManager: holds the reload
// listeners and runs all of them on each reload.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final ClassLoader assets;

    public ReloadableResourceManager(ClassLoader assets) {
        this.assets = assets;
    }

    public synchronized void m_7217_(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // Only the class path is searched here, and the first match wins, whereas Minecraft looks
        // through the selected resource packs, with higher packs overriding lower ones.
        URL url = assets.getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /**
     * Runs every listener: each prepares on the background executor, the barrier releases them all once the last one
     * has prepared, and they apply on the game executor. A listener failing before the barrier fails the reload.
     */
    public CompletableFuture<Void> reload(Executor background, Executor game) {
        // This returns a plain future and takes no pack list, unlike Minecraft's reload, which
        // gives a ReloadInstance that reports progress.
        List<PreparableReloadListener> current;
        synchronized (this) {
            current = List.copyOf(listeners);
        }
        CompletableFuture<Void> prepared = new CompletableFuture<>();
        AtomicInteger waiting = new AtomicInteger(current.size());
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> m_6769_(T value) {
                if (waiting.decrementAndGet() == 0) {
                    prepared.complete(null);
                }
                return prepared.thenApplyAsync(ignored -> value, game);
            }
        };
        List<CompletableFuture<Void>> running = new ArrayList<>();
        for (PreparableReloadListener listener : current) {
            CompletableFuture<Void> future = CompletableFuture.supplyAsync(() -> listener.m_5540_(barrier, this, background, game), game)
                    .thenCompose(started -> started);
            future.whenComplete((done, error) -> {
                if (error != null) {
                    prepared.completeExceptionally(error);
                }
            });
            running.add(future);
        }
        if (current.isEmpty()) {
            prepared.complete(null);
        }
        return CompletableFuture.allOf(running.toArray(new CompletableFuture[0]));
    }
}
