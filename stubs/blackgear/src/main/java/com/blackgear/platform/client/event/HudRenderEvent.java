// Stand-in for Blackgear Platform's com.blackgear.platform.client.event.HudRenderEvent, written from the runtime_memory
// mod's calls (HudRenderEventMixin redirects the one Event.create(Class) call of the static initializer; DirectHudEvent
// calls RenderHud.render with four arguments).
package com.blackgear.platform.client.event;

import com.blackgear.platform.core.util.event.Event;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

public final class HudRenderEvent {
    public static final Event<RenderHud> EVENT = Event.create(RenderHud.class);

    private HudRenderEvent() {
    }

    @FunctionalInterface
    public interface RenderHud {
        /** Draws one HUD element (a vanilla overlay id) for the frame. */
        void render(PoseStack graphics, float partialTick, ResourceLocation element, Window context);
    }
}
