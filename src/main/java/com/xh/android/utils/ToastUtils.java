/*
 * Shows toasts through the application context and posts them to the main thread when called from
 * any other thread.
 */
package com.xh.android.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * Toasts through the application context; callable from any thread (shown on the main thread).
 * Empty messages are not shown.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * Same as showShort.
     */
    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        // Before the application instance exists, the message is dropped silently.
        if (TextUtils.isEmpty(msg) || XhBaseApplication.getXhBaseApplication() == null) {
            return;
        }
        // The application context is used, so the toast holds no reference to an activity.
        Runnable r = () -> Toast.makeText(XhBaseApplication.getXhBaseApplication(), msg, duration).show();
        // A toast must be made on a looper thread; calls from other threads are posted to the
        // application's main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            XhBaseApplication.mMainHandler.post(r);
        }
    }
}
