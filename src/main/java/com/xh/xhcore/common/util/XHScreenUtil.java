/*
 * Reads pixel sizes from the system Resources' display metrics, so no Context is needed.
 */
package com.xh.xhcore.common.util;

import android.content.res.Resources;

/** Screen size in pixels. */
public final class XHScreenUtil {
    private XHScreenUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
