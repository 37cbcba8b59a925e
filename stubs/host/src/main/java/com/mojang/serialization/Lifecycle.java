// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Lifecycle, written from the calls of the runtime_memory mod and the registry stand-in.
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {}

    public static Lifecycle stable() {
        return STABLE;
    }
}
