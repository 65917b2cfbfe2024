package com.xh.common.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object JavaUtils {
    /** Hides the soft keyboard of [activity]'s window. */
    @JvmStatic
    fun hideKeyBoard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        imm.hideSoftInputFromWindow(token, 0)
    }
}
