/*
 * Crash logger installed as the default uncaught exception handler, chaining to whatever handler
 * was set before it. Each crash appends the time, the thread name and the stack trace to the log.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.log under the main dir, then hands it to the handler that
 * was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second install is skipped, so the handler never wraps itself and never writes one
        // crash twice.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        File file = new File(Sdk.getOptions().getStorageDir(), "crash.log");
        if (FileUtils.ensureFile(file)) {
            // Opened in append mode, so earlier crashes stay in the file.
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(System.currentTimeMillis() + " " + t.getName());
                e.printStackTrace(out);
            } catch (Exception ignored) {
            }
        }
        // The previous handler runs even when the log could not be written, because write failures
        // are swallowed above.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
