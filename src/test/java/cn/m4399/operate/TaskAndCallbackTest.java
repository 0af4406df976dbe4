/*
 * Checks the task and callback plumbing. TaskRunner work runs off the main thread while every
 * TaskCallback call arrives on it, CountingCallback completes once after a set number of results,
 * and ObserverAdapter hands its result on. Recorder logs each callback and asserts it runs on the
 * main looper thread. run starts one task and idles until the expected number of calls has been
 * logged.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskAndCallbackTest {

    private static class Recorder implements TaskCallback<String> {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        private void add(String call) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(call);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onProgress(float p) {
            add("progress " + p);
        }

        @Override
        public void onSuccess(String result) {
            add("success " + result);
        }

        @Override
        public void onError(Throwable t) {
            add("error " + t.getMessage());
        }
    }

    /**
     * Expects five calls on success (start, progress 0.0, 0.5 and 1.0, then success) and four when
     * work throws, since progress 1.0 then never comes; idling stops once that count is reached.
     */
    private static List<String> run(final boolean fail) throws Exception {
        TestSdk.initSdk(null, TestSdk.server().address());
        final Thread main = Thread.currentThread();
        Recorder recorder = new Recorder();
        new TaskRunner<String>() {
            @NonNull
            @Override
            protected String work(@NonNull ProgressCallback progress) {
                // work must run on another thread than the test's, which is the main looper
                // thread.
                assertNotSame(main, Thread.currentThread());
                progress.onProgress(0.5f);
                if (fail) throw new IllegalStateException("broken");
                return "done";
            }
        }.start(new TaskScheduler(), recorder);
        TestSdk.idleUntil(() -> recorder.calls.size() >= (fail ? 4 : 5));
        return recorder.calls;
    }

    @Test
    public void aTaskRunsOffTheMainThreadAndReportsInOrder() throws Exception {
        assertEquals(List.of("start", "progress 0.0", "progress 0.5", "progress 1.0", "success done"), run(false));
    }

    @Test
    public void aTaskThatThrowsReportsTheError() throws Exception {
        assertEquals(List.of("start", "progress 0.0", "progress 0.5", "error broken"), run(true));
    }

    private static class Counter extends CountingCallback {
        final List<String> completions = new ArrayList<>();

        Counter(int sum) {
            super(sum);
        }

        @Override
        protected void onComplete(int code, String message) {
            completions.add(code + " " + message);
        }
    }

    /**
     * A sum of 2 completes only after two results, and only once, with code 0 and the message
     * success, even though a third result arrives. With three results including two failures, it
     * completes with code 3 and the last error message, second.
     */
    @Test
    public void countingCallbackCompletesOnceWithSuccessOrTheLastError() {
        Counter ok = new Counter(2);
        ok.onResult(ApiResult.SUCCESS);
        assertEquals(List.of(), ok.completions);
        ok.onResult(new ApiResult<>(0, true, "fine"));
        ok.onResult(ApiResult.SUCCESS);
        assertEquals(List.of("0 success"), ok.completions);

        Counter failed = new Counter(3);
        failed.onResult(new ApiResult<>(5, false, "first"));
        failed.onResult(new ApiResult<>(6, false, "second"));
        failed.onResult(ApiResult.SUCCESS);
        assertEquals(List.of("3 second"), failed.completions);
    }

    @Test
    public void observerAdapterHandsTheResultOn() {
        List<ApiResult<String>> got = new ArrayList<>();
        ApiResult<String> result = new ApiResult<>(ApiResult.SUCCESS, "data");
        // An empty InputSource subclass is enough, since only the result is passed on to the
        // observer.
        new ObserverAdapter<String>(got::add).onComplete(result, new InputSource<String>() {
        });
        assertEquals(List.of(result), got);
    }
}
