package com.xh.common.base1

import android.app.Dialog
import android.content.Context
import android.view.Window

/** Plain dialog without a title; the caller sets its content. */
open class BaseDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
