/*
 * Dismiss handler for the holder's dialog; the dialog sits in a mutable box that is read at click
 * time, and a still-empty box makes the click do nothing.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * *****************************************
 * 离线列表adapter ViewHolder弹窗取消按钮点击方法
 * *****************************************
 */
class OffLineQuestionHolderDismissClick(private val dialog: Ref.ObjectRef<Dialog?>) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
    }
}
