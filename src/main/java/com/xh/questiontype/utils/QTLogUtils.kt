/*
 * Writes an info-level message under the given tag to Android's log.
 */
package com.xh.questiontype.utils

import android.util.Log

object QTLogUtils {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
