/*
 * Submit button handler for the holder's appeal dialog: it closes the dialog, then sends an appeal
 * for the question with a listener that updates that same question and holder.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.offline.model.AppealModel
import kotlin.jvm.internal.Ref

/**
 * *****************************************
 * 离线搜索列表dialog提交申诉点击方法
 * *****************************************
 */
class OffLineQuestionHolderSubmitAppealClick(
    private val dialog: Ref.ObjectRef<Dialog?>,
    private val question: OffLineQuestion,
    private val holder: OffLineQuestionAdapter.OffLineQuestionHolder
) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        // The dialog closes before the request; if the box is still empty, only the request runs.
        dialog.element?.dismiss()
        AppealModel.submitAppeal(
            question.questionId,
            OffLineQuestionHolderSubmitAppealListener(question, holder)
        )
    }

}
