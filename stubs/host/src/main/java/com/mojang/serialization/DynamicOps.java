// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps: the reads the Climate.Parameter codec stand-in makes.
package com.mojang.serialization;

public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);

    DataResult<T> get(T input, String key);
}
