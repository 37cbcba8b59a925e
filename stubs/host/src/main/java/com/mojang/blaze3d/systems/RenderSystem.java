// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem, written from the runtime_memory mod's calls
// and the host stand-ins' (the client main records its GL thread here).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static volatile Thread renderThread;

    private RenderSystem() {
    }

    /** Records the calling thread, which owns the GL context, as the render thread. */
    public static void initRenderThread() {
        // Only a repeat call throws here; Minecraft also throws when the caller is its recorded
        // game thread.
        if (renderThread != null) throw new IllegalStateException("Could not initialize render thread");
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    /** The stand-in binds no shader textures: each of the 12 units reads 0. */
    public static int getShaderTexture(int unit) {
        return 0;
    }
}
