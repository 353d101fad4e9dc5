// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: how a codec builds and
// reads values of one serialized form T (strings, numbers, maps with string keys, lists).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    default T createInt(int value) {
        return createNumeric(value);
    }

    /** A map value; the keys are made with createString. */
    T createMap(Map<T, T> map);

    T createList(Stream<T> input);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value under key when input is a map holding it, otherwise an error. */
    DataResult<T> get(T input, String key);

    DataResult<Stream<T>> getStream(T input);
}
