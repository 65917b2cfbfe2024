/*
 * Submit button handler for the staggered holder's appeal dialog; it closes the dialog and sends
 * an appeal for the question, handing the result to a listener bound to this question and holder.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.offline.model.AppealModel
import kotlin.jvm.internal.Ref

/**
 * *****************************************
 * 离线搜索列表弹窗提交按钮点击方法
 * *****************************************
 */
class OffLineQuestionStaggerHolderSubmitAppealClick(
    private val dialog: Ref.ObjectRef<Dialog?>,
    private val question: OffLineQuestion,
    private val holder: OffLineQuestionAdapter.OffLineQuestionStaggerHolder
) : Function1<View, Unit> {


    override fun invoke(view: View) {
        // Closing happens before the request, and an empty box skips only the close.
        dialog.element?.dismiss()
        AppealModel.submitAppeal(
            question.questionId,
            OffLineQuestionStaggerHolderSubmitAppealListener(question, holder)
        )
    }

}
