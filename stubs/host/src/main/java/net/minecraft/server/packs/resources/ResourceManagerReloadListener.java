// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManagerReloadListener: a reload listener
// with nothing to prepare, applied on the game thread once every listener has prepared.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override
    default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, Executor background, Executor game) {
        return barrier.m_6769_(null).thenRunAsync(() -> m_6213_(manager), game);
    }
}
