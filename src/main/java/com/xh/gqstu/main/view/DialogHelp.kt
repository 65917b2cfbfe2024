package com.xh.gqstu.main.view

import android.content.Context
import androidx.appcompat.app.AlertDialog

object DialogHelp {

    /** Tells why photo capture is not possible now (blocked, or today's quota used up). */
    @JvmStatic
    fun showTakePhotoHintDialog(context: Context?, message: String) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage(message)
            .setPositiveButton("我知道了", null)
            .show()
    }
}
