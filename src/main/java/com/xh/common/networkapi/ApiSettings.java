package com.xh.common.networkapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Where the backend is. One setting, read in this order:
 * <ol>
 *   <li>the Java system property {@value #KEY_BASE_URL} (tests set it to the replacement backend
 *   they start on a loopback port);</li>
 *   <li>the application's manifest {@code <meta-data android:name="gqstu.api.baseUrl"
 *   android:value="http://127.0.0.1:PORT"/>}, read once {@link #init(Context)} has run at start.</li>
 * </ol>
 * With neither set no request is sent: the listener gets onError with code -1.
 * The signed-in student (and so the Authorization header) comes from the same mechanism through
 * the sign-in provider's keys {@code gqstu.student.*} (see CPVDUserData).
 */
public final class ApiSettings {

    public static final String KEY_BASE_URL = "gqstu.api.baseUrl";

    private static Context appContext;
    private static Bundle metaData;

    private ApiSettings() {
    }

    /** Called once at start with the application, so the manifest meta-data can be read. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    /** The system property first, then the manifest meta-data; null when neither is set. */
    public static String get(String key) {
        String value = System.getProperty(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        Object meta = metaData == null ? null : metaData.get(key);
        return meta == null ? null : String.valueOf(meta);
    }

    /** The base URL without a trailing slash, or null. */
    public static String getBaseUrl() {
        String url = get(KEY_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
