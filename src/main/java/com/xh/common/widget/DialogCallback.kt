package com.xh.common.widget

/** Answer of a confirm dialog ([CommonDialog]). */
interface DialogCallback {
    fun onConfirm()
}
