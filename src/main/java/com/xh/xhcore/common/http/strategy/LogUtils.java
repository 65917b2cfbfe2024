/*
 * Thin wrappers over android.util.Log from verbose to error level. Every message passes through
 * String.valueOf, so a null message is logged as the text "null" instead of reaching Log as null.
 */
package com.xh.xhcore.common.http.strategy;

import android.util.Log;

/** Logcat logging; calls without a tag use {@link #TAG}. */
public final class LogUtils {
    public static final String TAG = "XhLog";

    private LogUtils() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Only debug and error have overloads without a tag, and these delegate to the tagged form
     * with TAG.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
