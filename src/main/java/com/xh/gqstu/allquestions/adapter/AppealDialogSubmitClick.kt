/*
 * Submit click closes the appeal dialog, then sends the appeal for the question in questionRef.
 * AppealSubmitListener receives the same reference, holder and bean, so it can update them when
 * the reply arrives.
 */
package com.xh.gqstu.allquestions.adapter

import android.app.Dialog
import android.view.View

import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.offline.model.AppealModel

import kotlin.jvm.internal.Ref

/**
 * 申诉提交按钮点击
 */
internal class AppealDialogSubmitClick(private val dialog: Ref.ObjectRef<Dialog?>, private val questionRef: Ref.ObjectRef<OffLineQuestion>, private val holder: AllQuestionsAdapter.AllOfflineQuestionHolder, private val bean: AllQuestionBean) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
        // questionRef.element is read at click time, so it uses whatever question the reference
        // holds then.
        AppealModel.submitAppeal(questionRef.element.questionId, AppealSubmitListener(questionRef, holder, bean))
    }
}
