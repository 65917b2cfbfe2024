/*
 * Cancel click closes the appeal dialog held in a shared reference, doing nothing while that
 * reference is null.
 */
package com.xh.gqstu.allquestions.adapter

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

/**
 * 申诉dialog点击取消按钮
 */
internal class AppealDialogCancelClick(private val dialog : Ref.ObjectRef<Dialog?>) : (View)->Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
    }
}
