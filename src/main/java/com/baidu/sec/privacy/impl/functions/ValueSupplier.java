package com.baidu.sec.privacy.impl.functions;

/**
 * Reads one value on demand for FeatureConfigUtil, which decides whether and when it is read.
 */
public abstract class ValueSupplier<T> {

    public abstract T supply(String name, Object[] args);

    public T get(String name, Object... args) {
        return supply(name, args);
    }
}
