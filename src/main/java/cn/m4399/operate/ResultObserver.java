/*
 * Callback receiving a run's result together with a fresh InputSource for the next run; both
 * arguments are declared non-null.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * Observes a result together with the inputs for a next run.
 */
public interface ResultObserver<T> {
    void onComplete(@NonNull ApiResult<T> result, @NonNull InputSource<T> newInputs);
}
