// Stand-in for Blackgear Platform's com.blackgear.platform.core.util.event.Event, written from the runtime_memory
// mod's calls (HudRenderEventMixin, DirectHudEvent): handlers of a functional type T called through one invoker.
package com.blackgear.platform.core.util.event;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> factory;
    private T[] handlers;
    private volatile T invoker;

    private Event(Class<T> type, Function<T[], T> factory) {
        this.type = type;
        this.factory = factory;
        this.handlers = newArray(0);
        this.invoker = factory.apply(handlers);
    }

    /** The platform's own invoker: a proxy of T calling each handler's method reflectively, in order. */
    public static <T> Event<T> create(Class<T> type) {
        return new Event<>(type, handlers -> reflectiveInvoker(type, handlers));
    }

    public static <T> Event<T> create(Class<T> type, Function<T[], T> factory) {
        return new Event<>(type, factory);
    }

    public synchronized void register(T handler) {
        T[] grown = newArray(handlers.length + 1);
        System.arraycopy(handlers, 0, grown, 0, handlers.length);
        grown[handlers.length] = handler;
        handlers = grown;
        invoker = factory.apply(grown.clone());
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int length) {
        return (T[]) Array.newInstance(type, length);
    }

    private static <T> T reflectiveInvoker(Class<T> type, T[] handlers) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            for (T handler : handlers) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException failure) {
                    throw failure.getCause();
                }
            }
            return null;
        });
        return type.cast(proxy);
    }
}
