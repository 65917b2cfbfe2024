/*
 * Shows short or long toasts through one private helper, which skips a null context or empty text
 * and builds the toast on the application context, so the toast keeps no reference to a passed
 * Activity.
 */
package com.xh.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts from a given Context; empty messages are not shown. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
