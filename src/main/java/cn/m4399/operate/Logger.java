/*
 * Static wrappers over android.util.Log under one fixed tag, with printf-style messages.
 * debuggable is a process-wide switch set by setDebuggable and read on every verbose or debug
 * call; info, warn and error are always written.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK log under one tag. Verbose and debug lines are written only while debuggable.
 */
public class Logger {
    private static final String TAG = "M4399-OPE";
    private static boolean debuggable;

    public static void setDebuggable(boolean debuggable) {
        Logger.debuggable = debuggable;
    }

    public static void verbose(String format, Object... args) {
        if (debuggable) Log.v(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        if (debuggable) Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        try {
            // With no args the format is logged as is, so a literal % in it is never parsed.
            if (args.length == 0) return format;
            // A (tag, message) call: a format with no conversions is a tag for its arguments.
            return format.indexOf('%') < 0 ? format + ": " + TextUtils.join(" ", args)
                    : String.format(format, args);
        } catch (RuntimeException e) {
            // A format that does not match its args, such as %d given a string, throws; the raw
            // format is logged instead.
            return format;
        }
    }
}
