/*
 * Reads strings from the private preferences file "xh_sp" through the Application held by
 * XhBaseApplication. Until that Application's onCreate has run, every read returns defValue.
 */
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xh.xhcore.common.base.XhBaseApplication;

/** Strings kept in the app's shared preferences. */
public final class XHSPUtil {
    private static final String FILE_NAME = "xh_sp";

    private XHSPUtil() {
    }

    public static String get(String key, String defValue) {
        Context app = XhBaseApplication.getXhBaseApplication();
        if (app == null) {
            return defValue;
        }
        SharedPreferences sp = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
