/*
 * schedule queues the runner on the SDK executor and returns at once; the runner reports through
 * the callback it is given.
 */
package cn.m4399.operate;

/**
 * Runs a TaskRunner's work on the SDK executor.
 */
public class TaskScheduler {

    public <T> void schedule(final TaskRunner<T> runner, final TaskCallback<T> callback) {
        Sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runner.runTask(callback);
            }
        });
    }
}
