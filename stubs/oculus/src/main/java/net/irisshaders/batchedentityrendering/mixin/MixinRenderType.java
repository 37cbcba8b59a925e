// Stand-in for Oculus's mixin that makes every RenderType a BlendingStateHolder (read by the runtime_memory mod's
// OculusBufferAudit and by SegmentedBufferBuilder.getSegmentsForType): the type follows the transparency state.
package net.irisshaders.batchedentityrendering.mixin;

import net.irisshaders.batchedentityrendering.impl.BlendingStateHolder;
import net.irisshaders.batchedentityrendering.impl.TransparencyType;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = RenderType.class, remap = false)
public abstract class MixinRenderType extends RenderStateShard implements BlendingStateHolder {
    @Shadow(remap = false)
    @Final
    private RenderType.CompositeState state;

    private MixinRenderType() {
        super(null);
    }

    @Override
    public TransparencyType getTransparencyType() {
        // Anything but NO_TRANSPARENCY counts as GENERAL_TRANSPARENT here, while Oculus also sorts
        // out decal and line render types.
        return ((CompositeStateAccessor) (Object) state).getTransparencyState() == NO_TRANSPARENCY
                ? TransparencyType.OPAQUE : TransparencyType.GENERAL_TRANSPARENT;
    }
}
