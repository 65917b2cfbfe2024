/*
 * Dismiss handler for the staggered holder's dialog, reading the boxed dialog at click time so it
 * can be set after this handler exists; an empty box does nothing.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * *****************************************
 * [OffLineQuestionAdapter.OffLineQuestionStaggerHolder] 弹出框取消点击事件
 * *****************************************
 */
class OffLineQuestionStaggerHolderDismissClick(
    private val dialog: Ref.ObjectRef<Dialog?>
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        dialog.element?.dismiss()
    }

}
