// Stand-in for DataFixerUpper's com.mojang.serialization.ForwardingOps: DynamicOps that hand
// every call to another DynamicOps (the base of Minecraft's RegistryOps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Forwards only the calls this stub's DynamicOps declares, whereas DataFixerUpper's ForwardingOps
 * forwards every DynamicOps method.
 */
public abstract class ForwardingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected ForwardingOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    @Override
    public T createInt(int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createMap(Map<T, T> map) {
        return delegate.createMap(map);
    }

    @Override
    public T createList(Stream<T> input) {
        return delegate.createList(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<T> get(T input, String key) {
        return delegate.get(input, key);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }
}
