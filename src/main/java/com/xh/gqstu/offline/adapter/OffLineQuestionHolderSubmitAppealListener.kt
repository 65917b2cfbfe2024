/*
 * Handles the result of an appeal sent from the list holder: success sets the question's appeal
 * status to 0 and asks the holder to redraw it, and failure shows the error code and message.
 */
package com.xh.gqstu.offline.adapter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * *****************************************
 * 离线列表Holder提交申诉监听
 * *****************************************
 */
class OffLineQuestionHolderSubmitAppealListener(
    private val question: OffLineQuestion,
    private val holder: OffLineQuestionAdapter.OffLineQuestionHolder
) : AbstractOnApiListener<String>() {
    override fun onSuccess(result: String?) {
        Log.d("xhhyj", "提交申诉成功,questionId:${question.questionId}")
        // The result string is ignored; only the status change on the shared question object is
        // passed to the holder.
        question.appealStatus = 0
        holder.notifyChanged(question)
    }

    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }
}
