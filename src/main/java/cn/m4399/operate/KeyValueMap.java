/*
 * Lets request params be built in one chained expression.
 */
package cn.m4399.operate;

import java.util.HashMap;

/**
 * A HashMap with a chained put and a lookup with a default.
 */
public class KeyValueMap<K, V> extends HashMap<K, V> {

    public KeyValueMap<K, V> with(K key, V value) {
        put(key, value);
        return this;
    }

    public V lookup(K key, V defaultValue) {
        V v = get(key);
        // A key mapped to null also yields the default.
        return v == null ? defaultValue : v;
    }
}
