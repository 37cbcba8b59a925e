/*
 * Builds a Blackgear HUD render event whose invoker calls each registered handler in array order.
 * Unchecked failures pass through unchanged, and checked ones are wrapped in
 * UndeclaredThrowableException.
 */
package dev.runtimememory;

import com.blackgear.platform.client.event.HudRenderEvent;
import com.blackgear.platform.core.util.event.Event;
import com.mojang.logging.LogUtils;

import java.lang.reflect.UndeclaredThrowableException;

/** Direct dispatch for Blackgear HUD render events. */
public final class DirectHudEvent {
    private DirectHudEvent() {
    }

    public static Event<HudRenderEvent.RenderHud> create(Class<HudRenderEvent.RenderHud> type) {
        LogUtils.getLogger().info("Runtime Memory enabled direct Blackgear HUD dispatch");
        return Event.create(type, DirectHudEvent::invoker);
    }

    /**
     * The array passed in is iterated on each render, and an empty array renders nothing. A
     * handler that throws stops the handlers after it.
     */
    static HudRenderEvent.RenderHud invoker(HudRenderEvent.RenderHud[] handlers) {
        return (graphics, partialTick, element, context) -> {
            try {
                for (HudRenderEvent.RenderHud handler : handlers) {
                    handler.render(graphics, partialTick, element, context);
                }
            } catch (RuntimeException | Error failure) {
                throw failure;
            } catch (Throwable checkedFailure) {
                throw new UndeclaredThrowableException(checkedFailure);
            }
        };
    }
}
