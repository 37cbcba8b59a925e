// Stand-in for Embeddium's PoseStack caching, written from the runtime_memory mod's PoseReuseAudit: while caching is
// enabled, popped Pose objects are kept and handed out again (matrices overwritten) by later pushes.
package embeddium.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PoseStack.class, remap = false)
public abstract class PoseStackMixin {
    @Shadow @Final private Deque<PoseStack.Pose> poseStack;

    @Unique private final Deque<PoseStack.Pose> embeddium$cache = new ArrayDeque<>();

    @Unique private boolean embeddium$caching;

    @Inject(method = "m_85836_", at = @At("HEAD"), cancellable = true)
    private void embeddium$reusePose(CallbackInfo callback) {
        if (!embeddium$caching || embeddium$cache.isEmpty()) return;
        PoseStack.Pose last = poseStack.getLast();
        PoseStack.Pose reused = embeddium$cache.removeLast();
        reused.m_252922_().set(last.m_252922_());
        reused.m_252943_().set(last.m_252943_());
        poseStack.addLast(reused);
        callback.cancel();
    }

    @Inject(method = "m_85849_", at = @At("HEAD"), cancellable = true)
    private void embeddium$keepPose(CallbackInfo callback) {
        if (!embeddium$caching) return;
        embeddium$cache.addLast(poseStack.removeLast());
        callback.cancel();
    }

    public void embeddium$setCachingEnabled(boolean enabled) {
        embeddium$caching = enabled;
        if (!enabled) embeddium$cache.clear();
    }
}
