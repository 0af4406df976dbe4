/*
 * Predicate-style interface: accepts tells whether a handler takes a given value.
 */
package cn.m4399.operate;

/**
 * Handles the values it accepts.
 */
public interface ValueHandler<T> {
    boolean accepts(T value);
}
