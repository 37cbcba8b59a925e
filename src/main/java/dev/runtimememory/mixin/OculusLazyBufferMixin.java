/*
 * Lets an Oculus SegmentedBufferBuilder exist without its BufferBuilder until it is first needed.
 * When the constructor ends with buffer still null, the instance is pending; getBuffer and
 * freeAndDeleteBuffer materialize the builder first, while the two size queries report fixed
 * values without allocating. Every pending check also requires OculusOwnerPatchGuard.isActive, so
 * with the guard inactive the original methods run unchanged.
 */
package dev.runtimememory.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.runtimememory.OculusLazyBufferState;
import dev.runtimememory.OculusOwnerConstructorTransform;
import dev.runtimememory.OculusOwnerPatchGuard;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.batchedentityrendering.impl.SegmentedBufferBuilder",
        remap = false, priority = 1)
public abstract class OculusLazyBufferMixin implements OculusLazyBufferState {

    /**
     * Shadowed as mutable so the final field can be assigned after construction by
     * runtimeMemory$initializeDelegate.
     */
    @Shadow(remap = false)
    @Final
    @Mutable
    private BufferBuilder buffer;

    /**
     * Volatile so a thread that reads true also sees the buffer that was assigned before the flag
     * was set.
     */
    @Unique
    private volatile boolean runtimeMemory$delegateReady;

    @Inject(method = "<init>()V", remap = false, require = 1, allow = 1,
            at = @At("RETURN"))
    private void runtimeMemory$publishEagerDelegate(CallbackInfo callback) {
        // A constructor that already built the builder marks the instance ready here, so no later
        // call takes the lazy path.
        runtimeMemory$delegateReady = buffer != null;
    }

    @Inject(method = { "getBuffer", "m_6299_" }, remap = false, require = 1, allow = 1,
            at = @At("HEAD"))
    private void runtimeMemory$beforeRender(RenderType type, CallbackInfoReturnable<VertexConsumer> callback) {
        runtimeMemory$oculusMaterialize();
    }

    @Inject(method = "freeAndDeleteBuffer", remap = false, require = 1, allow = 1,
            at = @At("HEAD"))
    private void runtimeMemory$beforeRelease(CallbackInfo callback) {
        runtimeMemory$oculusMaterialize();
    }

    @Inject(method = "getAllocatedSize", remap = false, require = 1, allow = 1,
            cancellable = true, at = @At("HEAD"))
    private void runtimeMemory$pendingCapacity(CallbackInfoReturnable<Integer> callback) {
        if (!runtimeMemory$delegateReady && OculusOwnerPatchGuard.isActive()) {
            // Reports the capacity the builder will have while pending, without allocating
            // anything.
            callback.setReturnValue(OculusOwnerConstructorTransform.INITIAL_CAPACITY);
        }
    }

    @Inject(method = "getUsedSize", remap = false, require = 1, allow = 1,
            cancellable = true, at = @At("HEAD"))
    private void runtimeMemory$pendingUsedSize(CallbackInfoReturnable<Integer> callback) {
        // A pending builder holds no vertices, so its used size is reported as 0.
        if (!runtimeMemory$delegateReady && OculusOwnerPatchGuard.isActive()) {
            callback.setReturnValue(0);
        }
    }

    @Override
    public boolean runtimeMemory$oculusPending() {
        return !runtimeMemory$delegateReady && OculusOwnerPatchGuard.isActive();
    }

    /**
     * The fast path reads the volatile flag without locking; only calls on a pending instance with
     * the guard active enter the synchronized initializer, and with the guard inactive the field
     * is returned as it stands.
     */
    @Override
    public BufferBuilder runtimeMemory$oculusMaterialize() {
        if (!runtimeMemory$delegateReady) {
            if (!OculusOwnerPatchGuard.isActive()) {
                return buffer;
            }
            runtimeMemory$initializeDelegate();
        }
        return buffer;
    }

    /**
     * Rechecks under the lock so two threads racing past the fast path build at most one builder.
     * The buffer is assigned before the flag is published, and an existing buffer is kept rather
     * than replaced.
     */
    @Unique
    private synchronized void runtimeMemory$initializeDelegate() {
        if (runtimeMemory$delegateReady || !OculusOwnerPatchGuard.isActive()) {
            return;
        }
        if (buffer == null) {
            buffer = new BufferBuilder(OculusOwnerConstructorTransform.INITIAL_SIZE);
        }
        runtimeMemory$delegateReady = true;
    }
}
