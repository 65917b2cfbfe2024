package com.xh.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.xh.xhcore.common.base.XhBaseApplication

object ToastUtils {
    /** Shows a short toast from any thread; empty messages are skipped. */
    @JvmStatic
    fun showShort(msg: String?) {
        if (msg.isNullOrEmpty()) return
        val show = { Toast.makeText(XhBaseApplication.getXhBaseApplication(), msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }
}
