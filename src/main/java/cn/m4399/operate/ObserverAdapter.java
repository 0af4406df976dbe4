/*
 * Adapts a single-result callback to the observer interface: each completion forwards only the
 * result to the callback and drops the new inputs.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 *  将观察者设计模式的监听进行包裹.
 */
public class ObserverAdapter<T> implements ResultObserver<T> {
    private final ResultCallback<T> delegate;

    public ObserverAdapter(@NonNull ResultCallback<T> listener) {
        delegate = listener;
    }

    @Override
    public void onComplete(@NonNull ApiResult<T> result,
                           @NonNull InputSource<T> newInputs) {
        delegate.onResult(result);
    }
}
