// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus, with the two calls the mod and the stand-ins make.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the listener for the event type its lambda or method reference takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls each listener registered for the event's type or a supertype of it, in registration order. */
    boolean post(Event event);
}
