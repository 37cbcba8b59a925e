/*
 * Lets Xaero's ConsistentBitArray start on a shared zero-filled array from XaeroZeroArrays when
 * constructed without data, and copies that array before it could be changed or handed out.
 * runtimeMemory$sharedZeros marks an instance still on shared storage; set, getData and setData
 * check or clear it.
 */
package dev.runtimememory.mixin;

import dev.runtimememory.XaeroZeroArrays;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.map.misc.ConsistentBitArray", remap = false)
public abstract class XaeroBitArrayMixin {
    /**
     * Read once at class load with a default of true; when false, no array is substituted and the
     * flag stays false, so every other hook does nothing.
     */
    @Unique private static final boolean runtimeMemory$shareXaero =
            Boolean.parseBoolean(System.getProperty("runtimememory.sharedXaeroZeros", "true"));

    @Shadow private long[] data;
    @Shadow private int entries;
    @Shadow private int entryMask;
    @Unique private boolean runtimeMemory$sharedZeros;

    @ModifyVariable(method = "<init>(II[J)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false, require = 1, allow = 1)
    private static long[] runtimeMemory$shareInitialZeros(long[] supplied, int bits, int size, long[] original) {
        return runtimeMemory$shareXaero && supplied == null
                ? XaeroZeroArrays.forShape(bits, size)
                : supplied;
    }

    @Inject(method = "<init>(II[J)V", at = @At("RETURN"), remap = false)
    private void runtimeMemory$markStorage(int bits, int size, long[] supplied, CallbackInfo callback) {
        runtimeMemory$sharedZeros = runtimeMemory$shareXaero && XaeroZeroArrays.owns(this.data);
    }

    @Inject(method = "set(II)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void runtimeMemory$forkForWrite(int index, int value, CallbackInfo callback) {
        // Indices at or above entries skip both the shortcut and the fork.
        if (!runtimeMemory$sharedZeros || index >= entries) return;
        // Writing zero into shared zero storage changes nothing; any other write forks first.
        if (index >= 0 && (value & entryMask) == 0) {
            callback.cancel();
            return;
        }
        runtimeMemory$fork();
    }

    @Inject(method = "getData()[J", at = @At("HEAD"), remap = false)
    private void runtimeMemory$forkForExposure(CallbackInfoReturnable<long[]> callback) {
        runtimeMemory$fork();
    }

    @Inject(method = "setData([J)V", at = @At("HEAD"), remap = false)
    private void runtimeMemory$acceptExternalStorage(long[] replacement, CallbackInfo callback) {
        runtimeMemory$sharedZeros = false;
    }

    @Unique
    private void runtimeMemory$fork() {
        if (runtimeMemory$sharedZeros) {
            // Only this instance gets the private copy; other instances keep sharing the
            // XaeroZeroArrays storage.
            this.data = data.clone();
            runtimeMemory$sharedZeros = false;
        }
    }
}
