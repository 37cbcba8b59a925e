// Stand-in for Oculus's accessor of Minecraft's RenderType.CompositeState, read by MixinRenderType.
package net.irisshaders.batchedentityrendering.mixin;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderType.CompositeState.class, remap = false)
public interface CompositeStateAccessor {
    @Accessor(value = "transparencyState", remap = false)
    RenderStateShard.TransparencyStateShard getTransparencyState();
}
