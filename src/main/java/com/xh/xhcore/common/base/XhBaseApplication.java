/*
 * Keeps the running Application in a static field that onCreate sets. getXhBaseApplication
 * therefore returns null until onCreate has run. The Handler posts work to the main looper.
 */
package com.xh.xhcore.common.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Base Application: hands out the running Application and a main-thread Handler.
 */
public class XhBaseApplication extends Application {

    private static XhBaseApplication sApplication;

    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static XhBaseApplication getXhBaseApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        mMainHandler = new Handler(Looper.getMainLooper());
    }
}
