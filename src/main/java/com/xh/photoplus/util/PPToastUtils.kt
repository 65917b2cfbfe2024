/*
 * Shows a short toast with the application context. When called off the main thread, the toast is
 * posted to the main looper instead.
 */
package com.xh.photoplus.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.xh.photoplus.PhotoPlus

object PPToastUtils {

    @JvmStatic
    fun showShort(msg: String) {
        val show = { Toast.makeText(PhotoPlus.sApplication, msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }
}
