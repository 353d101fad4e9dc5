// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: either a value or an error
// message, as returned by codecs and DynamicOps.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    /**
     * Unlike DataFixerUpper, an error here carries no partial result and no lifecycle, so map and
     * flatMap pass on only its message.
     */
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message));
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return error == null ? success(function.apply(value)) : error(error.messageSupplier());
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        return error == null ? function.apply(value) : error(error.messageSupplier());
    }

    @Override
    public String toString() {
        return error == null ? "DataResult[" + value + "]" : "DataResult.Error[" + error.message() + "]";
    }

    /** The failed side of a result. */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
