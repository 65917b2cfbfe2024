/*
 * Handles the appeal submission reply. On success it sets appeal status 0 on the question in the
 * shared reference and asks the holder to refresh from bean. On failure it logs and toasts the
 * error code and message and leaves the question unchanged.
 */
package com.xh.gqstu.allquestions.adapter

import android.util.Log

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean

import kotlin.jvm.internal.Ref

/**
 * 申诉提交网络请求监听
 */
class AppealSubmitListener(private val questionRef: Ref.ObjectRef<OffLineQuestion>, private val holder: AllQuestionsAdapter.AllOfflineQuestionHolder, private val bean: AllQuestionBean) : AbstractOnApiListener<String>() {
    override fun onSuccess(data: String?) {
        Log.d("xhhyj", "提交申诉成功,questionId:${questionRef.element.questionId}")
        // The status is set on the shared object before notifyChanged runs, so the refresh sees
        // status 0.
        questionRef.element.setAppealStatus(0)
        holder.notifyChanged(bean)
    }

    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }
}
