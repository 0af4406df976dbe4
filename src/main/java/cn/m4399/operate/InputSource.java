package cn.m4399.operate;

/**
 * The inputs a {@link ResultObserver} gets for a next run.
 */
public interface InputSource<T> {
}
