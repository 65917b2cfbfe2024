package com.xh.common.utils

import android.content.Context
import android.view.View

object ViewUtils {
    /** Pixels from the bottom edge of [view] to the bottom of the screen. */
    @JvmStatic
    fun distanceToScreenBottom(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return view.resources.displayMetrics.heightPixels - (location[1] + view.height)
    }

    /** (width, height) of the screen in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }
}
