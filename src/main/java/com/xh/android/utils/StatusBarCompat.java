/*
 * Sets the status bar colour and picks dark or light status bar icons from the colour's
 * brightness.
 */
package com.xh.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    /** Paints the status bar; on a light colour the status bar icons turn dark so they stay readable. */
    public static void compat(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // Reads the current flags and changes only the light-status-bar bit, keeping all the
        // others.
        int flags = decor.getSystemUiVisibility();
        // Weighted brightness from 0 to 1. White gives (0.299 + 0.587 + 0.114) * 255 / 255 = 1.0,
        // so the icons go dark; pure red gives 0.299, so they stay light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (luminance > 0.5) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
