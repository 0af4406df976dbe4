/*
 * A predicate over items: test returns true when the item matches.
 */
package cn.m4399.operate;

public interface ItemRule<T> {
    boolean test(T item);
}
