package com.xh.photoplus.util

import android.app.Activity
import android.util.DisplayMetrics

object VirtualKeyUtil {

    /** Height of the on-screen navigation bar, 0 when the display has none. */
    @JvmStatic
    fun getNavigationBarHeight(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics().also { display.getRealMetrics(it) }
        val usable = DisplayMetrics().also { display.getMetrics(it) }
        return maxOf(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels, 0)
    }
}
