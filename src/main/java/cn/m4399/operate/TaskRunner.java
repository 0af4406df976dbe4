package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Runs a task through a {@link TaskScheduler}.
 *
 * <p>The task callback will run on main thread.
 */
public abstract class TaskRunner<T> {
    protected interface ProgressCallback {
        void onProgress(float p);
    }

    /**
     * All callbacks are posted to the main looper, whatever thread runTask is called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Does the work of the task. An exception thrown here is passed to the callback's onError.
     *
     * @param progressCallback Call it for returning current progress status.
     * @return The task result.
     */
    @NonNull
    protected abstract T work(@NonNull ProgressCallback progressCallback);

    /**
     * Runs the task.
     *
     * @param scheduler To schedule the task.
     * @param callback The callbacks for receiving each status of the task includes the error.
     * @see TaskScheduler
     */
    public void start(@NonNull TaskScheduler scheduler,
                      @NonNull TaskCallback<T> callback) {
        scheduler.schedule(this, callback);
    }

    /**
     * work runs on the calling thread. All posts go through the same handler, so callbacks arrive
     * in order: onStart and onProgress(0), then each progress, then onProgress(1) with onSuccess,
     * or onError.
     */
    final void runTask(@NonNull final TaskCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onProgress(0f);
            }
        });

        try {
            final T result = work(new ProgressCallback() {
                @Override
                public void onProgress(final float p) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(p);
                        }
                    });
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(1f);
                    callback.onSuccess(result);
                }
            });
        } catch (final Throwable t) {
            // Throwable is caught so that errors also reach onError. On failure no onProgress(1)
            // is sent.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(t);
                }
            });
        }
    }
}
