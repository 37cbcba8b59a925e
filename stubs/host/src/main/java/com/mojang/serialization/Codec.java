// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec, written from the runtime_memory mod's calls (parse).
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
