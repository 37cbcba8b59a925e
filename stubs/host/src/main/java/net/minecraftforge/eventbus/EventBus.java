// Stand-in for Forge's event bus implementation behind MinecraftForge.EVENT_BUS.
package net.minecraftforge.eventbus;

import java.lang.reflect.Executable;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(eventType(listener), (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        // Forge orders listeners by priority first; this bus has no priorities, so only
        // registration order counts.
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) {
                listener.consumer.accept(event);
            }
        }
        // Always false here; Forge's bus returns whether a cancelable event ended up canceled.
        return false;
    }

    /**
     * The event type a listener takes: the type argument of Consumer for a class that names it, else the last
     * parameter of the method that a lambda or method reference calls, found in its class's constant pool.
     */
    static Class<?> eventType(Consumer<?> listener) {
        Class<?> type = listener.getClass();
        for (Type implemented : type.getGenericInterfaces()) {
            if (implemented instanceof ParameterizedType parameterized && parameterized.getRawType() == Consumer.class
                    && parameterized.getActualTypeArguments()[0] instanceof Class<?> event) {
                return event;
            }
        }
        try {
            Method getConstantPool = Class.class.getDeclaredMethod("getConstantPool");
            getConstantPool.setAccessible(true);
            Object pool = getConstantPool.invoke(type);
            Method size = pool.getClass().getMethod("getSize");
            Method memberAt = pool.getClass().getMethod("getMethodAt", int.class);
            size.setAccessible(true);
            memberAt.setAccessible(true);
            for (int index = (int) size.invoke(pool) - 1; index > 0; index--) {
                Member member;
                try {
                    member = (Member) memberAt.invoke(pool, index);
                } catch (ReflectiveOperationException | IllegalArgumentException notAMethod) {
                    continue;
                }
                if (member == null || member.getDeclaringClass() == Object.class
                        || member.getDeclaringClass() == type) {
                    continue;
                }
                Class<?>[] parameters = ((Executable) member).getParameterTypes();
                Class<?> event = parameters.length == 0 ? member.getDeclaringClass() : parameters[parameters.length - 1];
                if (Event.class.isAssignableFrom(event)) {
                    return event;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException unreadable) {
            throw new IllegalArgumentException("Cannot read the event type of listener " + type.getName(), unreadable);
        }
        throw new IllegalArgumentException("Listener " + type.getName() + " takes no Event type");
    }
}
