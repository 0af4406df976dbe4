/*
 * Counts down the results of a fixed number of async tasks. When the count reaches zero it calls
 * onComplete with 0 and "success" if every task succeeded. If any task failed, it calls onComplete
 * with 3 and the last error message.
 */
package cn.m4399.operate;

/**
 * 统计k个异步任务的结果，并在全部完成后执行最终操作.
 */
public abstract class CountingCallback implements ResultCallback {
    // 待处理任务数
    int pendingCount;
    // 失败数
    int failCount;
    // 上次错误的提示消息
    String lastError;

    public CountingCallback(int sum) {
        pendingCount = sum;
    }

    protected abstract void onComplete(int code, String message);

    public void onResult(ApiResult r) {
        // 每收到一个执行任务的回调：
        // 步骤1：减少待处理任务数；
        pendingCount--;
        // 步骤2：
        // 2.1：若执行任务失败，则记录失败及错误信息。
        if (!r.isSuccess()) {
            failCount++;
            lastError = r.message();
        }
        // 步骤3：执行结束回调
        // 3.1：若待处理数为0，说明各个任务完成，在全部成功的情况下执行成功回调，有失败则执行失败回调。
        if (pendingCount == 0) {
            if (failCount == 0) {
                onComplete(0, "success");
            } else {
                onComplete(3, lastError);
            }
        }
    }
}
