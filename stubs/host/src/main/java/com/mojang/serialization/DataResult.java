// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult, written from the runtime_memory mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final PartialResult<R> failure;

    private DataResult(R value, PartialResult<R> failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new PartialResult<>(message));
    }

    public Optional<R> result() {
        return failure == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return Optional.ofNullable(failure);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        return failure == null ? function.apply(value) : error(failure.message);
    }

    /**
     * Nothing reads the message here, since there is no message() accessor as DataFixerUpper's
     * PartialResult has, so callers only learn that a failure happened.
     */
    public static final class PartialResult<R> {
        private final Supplier<String> message;

        private PartialResult(Supplier<String> message) {
            this.message = message;
        }
    }
}
