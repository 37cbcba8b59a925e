// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.BlendingStateHolder, written from the runtime_memory
// mod's calls; Oculus adds it to RenderType with its own mixin (mixin.MixinRenderType).
package net.irisshaders.batchedentityrendering.impl;

public interface BlendingStateHolder {
    TransparencyType getTransparencyType();
}
