package com.xh.common.utils

import android.os.SystemClock

object OnClickHelper {
    private val lastClicks = HashMap<String, Long>()

    /** True when the previous click with the same [key] was less than [intervalMs] ago. */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(key: String, intervalMs: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        if (last != null && now - last < intervalMs) return true
        lastClicks[key] = now
        return false
    }
}
