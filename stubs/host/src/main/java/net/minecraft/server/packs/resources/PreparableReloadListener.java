// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.PreparableReloadListener: a listener that each
// resource reload runs; it prepares in the background, waits at the barrier for every other listener, then applies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, Executor background, Executor game);

    interface PreparationBarrier {
        /** Completes with the value once every listener of the reload has reached the barrier. */
        <T> CompletableFuture<T> m_6769_(T prepared);
    }
}
