/*
 * Single-method callback handed the ApiResult of an SDK call.
 */
package cn.m4399.operate;

/**
 * Receives the result of an SDK call.
 */
public interface ResultCallback<T> {
    void onResult(ApiResult<T> result);
}
