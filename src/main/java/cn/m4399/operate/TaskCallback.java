/*
 * Callback for a task's lifecycle: start, progress as a float, then either a result or an error.
 */
package cn.m4399.operate;

/**
 * Each status of a TaskRunner's task, on the main thread.
 */
public interface TaskCallback<T> {
    void onStart();

    void onProgress(float p);

    void onSuccess(T result);

    void onError(Throwable t);
}
