/*
 * During HudRenderEvent's static initialization, builds its render-hud event with
 * DirectHudEvent.create instead of Event.create. Setting runtimememory.directHud to anything
 * parseBoolean reads as false keeps the platform's own event.
 */
package dev.runtimememory.mixin;

import com.blackgear.platform.client.event.HudRenderEvent;
import com.blackgear.platform.core.util.event.Event;

import dev.runtimememory.DirectHudEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.blackgear.platform.client.event.HudRenderEvent", remap = false)
public abstract class HudRenderEventMixin {
	@Redirect(method = "<clinit>",
			at = @At(value = "INVOKE",
					target = "Lcom/blackgear/platform/core/util/event/Event;create(Ljava/lang/Class;)Lcom/blackgear/platform/core/util/event/Event;"),
			remap = false,
			require = 1,
			allow = 1)
	private static Event<HudRenderEvent.RenderHud> runtimeMemory$directInvoker(Class<HudRenderEvent.RenderHud> type) {
		// The property is read here, and since static initialization runs once, it is consulted
		// once per class load.
		if (!Boolean.parseBoolean(System.getProperty("runtimememory.directHud", "true"))) {
			return Event.create(type);
		}
		return DirectHudEvent.create(type);
	}
}
