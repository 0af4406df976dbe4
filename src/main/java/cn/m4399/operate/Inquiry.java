package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Runs the task of {@link #createTask()} on a background executor and checks its result on the
 * main thread every two seconds, until it is finished or the retries run out. The callback is
 * invoked in the main thread.
 */
public abstract class Inquiry {
  protected final static ApiResult<Void> PROCESSING_RESULT =
      new ApiResult<>(2, true, ResUtil.getStringId("m4399_ope_pay_status_processing_details"));

  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Each inquire call takes 2, so at most three tasks run before the timeout branch.
   */
  protected final AtomicInteger remainingRetries = new AtomicInteger(6);

  private ResultCallback<Void> callback;
  protected String inquiryUrl;

  private ApiResult<Void> lastResult;

  public Inquiry(ResultCallback<Void> callback) {
    this.callback = callback;
  }

  protected abstract Callable<ApiResult<Void>> createTask();

  protected boolean isFinished(ApiResult<Void> ret) {
    // Only codes 0 and 3 stop polling. Every other code polls again, including 2 from
    // PROCESSING_RESULT.
    final int code = ret.code();
    return code == 0 || code == 3;
  }

  /**
   * The result when the inquiry failed by timeout.
   *
   * @return result to fallback, only be called when time out.
   */
  protected abstract ApiResult<Void> fallbackResult();

  public void inquire() {
    final Callable<ApiResult<Void>> task = createTask();
    final FutureTask<ApiResult<Void>> current = new FutureTask<>(task);

    // 6 → 4 → 2 → 0: the fourth call sees 0 and reports the timeout result.
    if (remainingRetries.get() > 0) {
      remainingRetries.addAndGet(-2);
      Sdk.getExecutor().execute(current);

      // Inquire at the specified intervals.
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              ApiResult<Void> result;
              // A task still running after 2000 ms is cancelled and replaced, which uses another
              // retry.
              if (current.isDone()) {
                try {
                  result = current.get();
                  // A null result or an exception counts as still processing, so polling
                  // continues.
                  if (result == null) {
                    result = PROCESSING_RESULT;
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  result = PROCESSING_RESULT;
                }
              } else {
                // interrupt it in next time.
                current.cancel(true);
                Inquiry.this.inquire();
                return;
              }

              // Update the last result.
              lastResult = result;
              if (isFinished(result)) {
                callback.onResult(result);
                // ensure that not callback again for retries.
                callback =
                    new ResultCallback<Void>() {
                      @Override
                      public void onResult(ApiResult<Void> reply) {
                        // do nothing, nor call twice.
                      }
                    };
              } else {
                Inquiry.this.inquire();
              }
            }
          },
          2000);
    } else {
      // The inquiry timeout and terminate immediately.
      if (lastResult == null) {
        lastResult = PROCESSING_RESULT;
      } else {
        lastResult =
            lastResult.isNetworkError() ? new ApiResult<Void>(2, true,
                                                 ResUtil.getStringId("m4399_network_error_no_connection"))
                : fallbackResult();
      }

      callback.onResult(lastResult);
    }
  }

  @NonNull
  @Override
  public String toString() {
    return "Inquiry{" + "mInquiryUrl='" + inquiryUrl + '\'' + ", mTimeout=" + remainingRetries +
        '}';
  }
}
