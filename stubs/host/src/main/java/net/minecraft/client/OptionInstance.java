// Stand-in for Minecraft 1.20.1's net.minecraft.client.OptionInstance, written from the runtime_memory mod's calls.
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

public final class OptionInstance<T> {
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(T initial, Consumer<T> onValueUpdate) {
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T newValue) {
        // The value is not checked here, while Minecraft's set() replaces an invalid value with
        // the initial one.
        if (!Objects.equals(value, newValue)) {
            value = newValue;
            onValueUpdate.accept(newValue);
        }
    }
}
