/*
 * Postpones GL name allocation for VertexBuffer objects until they are first bound or uploaded.
 * During construction, the buffer and vertex-array name calls are redirected to return 0 when the
 * lazy property is on and NativeBufferSafety.known accepts the instance, and a per-instance
 * deferred flag is set. The first bind or upload then generates all three names on the render
 * thread. Closing a buffer that was never used skips the original close entirely, and
 * runtimeMemory$gpuDeferred lets other code ask whether names are still pending.
 */
package dev.runtimememory.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;

import dev.runtimememory.DeferredVertexBufferState;
import dev.runtimememory.NativeBufferSafety;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = VertexBuffer.class, remap = false, priority = 100)
public abstract class LazyVertexBufferMixin implements DeferredVertexBufferState {

    @Shadow(aliases = "f_231217_", remap = false) private int vertexBufferId;

    @Shadow(aliases = "f_166860_", remap = false) private int indexBufferId;

    @Shadow(aliases = "f_166862_", remap = false) private int arrayObjectId;

    @Unique
    private boolean runtimeMemory$deferredGpu;

    /**
     * Read once when the class initializes, so changing the system property later has no effect;
     * it defaults to true.
     */
    @Unique
    private static final boolean runtimeMemory$lazyGpu = Boolean.parseBoolean(System.getProperty(
            "runtimememory.lazyVertexBuffers",
            "true"));

    /**
     * Replaces both _glGenBuffers calls in the constructor; require and allow of 2 make the mixin
     * fail to apply unless exactly two such calls match. Returning 0 leaves vertexBufferId and
     * indexBufferId without real names until runtimeMemory$beforeGpuUse fills them.
     */
    @Redirect(method = "<init>", remap = false, require = 2, allow = 2, at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/GlStateManager;_glGenBuffers()I"))
    private int runtimeMemory$bufferName() {
        if (runtimeMemory$lazyGpu && NativeBufferSafety.known(this)) {
            runtimeMemory$deferredGpu = true;
            return 0;
        }
        return GlStateManager._glGenBuffers();
    }

    /**
     * Decides only from the flag the buffer-name redirect set, so it defers the vertex array
     * exactly when an earlier buffer-name call in the same constructor already deferred.
     */
    @Redirect(method = "<init>", remap = false, require = 1, allow = 1, at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/GlStateManager;_glGenVertexArrays()I"))
    private int runtimeMemory$arrayName() {
        return runtimeMemory$deferredGpu ? 0 : GlStateManager._glGenVertexArrays();
    }

    /**
     * Runs at the head of bind and upload, under either method name, so real names exist before
     * the original body uses them; clearing the flag afterwards makes later calls pass straight
     * through.
     */
    @Inject(method = { "bind", "m_85921_", "upload", "m_231221_" }, remap = false, require = 2, allow = 2, at = @At("HEAD"))
    private void runtimeMemory$beforeGpuUse(CallbackInfo callback) {
        if (!runtimeMemory$deferredGpu) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        vertexBufferId = GlStateManager._glGenBuffers();
        indexBufferId = GlStateManager._glGenBuffers();
        arrayObjectId = GlStateManager._glGenVertexArrays();
        runtimeMemory$deferredGpu = false;
    }

    /**
     * A deferred buffer has no GL names to delete, so the ids become -1 and the original close is
     * cancelled; a buffer that was already materialized falls through to the normal close.
     */
    @Inject(method = "close", remap = false, require = 1, allow = 1,
            cancellable = true, at = @At("HEAD"))
    private void runtimeMemory$closeUnused(CallbackInfo callback) {
        if (!runtimeMemory$deferredGpu) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        vertexBufferId = -1;
        indexBufferId = -1;
        arrayObjectId = -1;
        runtimeMemory$deferredGpu = false;
        callback.cancel();
    }

    @Override
    public boolean runtimeMemory$gpuDeferred() {
        return runtimeMemory$deferredGpu;
    }
}
