/*
 * Handles the appeal result for the staggered holder in the same way as the list holder's
 * listener: success sets appeal status 0 on the question and redraws it, and failure logs and
 * toasts the code and message.
 */
package com.xh.gqstu.offline.adapter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * *****************************************
 * 瀑布流[OffLineQuestionAdapter.OffLineQuestionStaggerHolder]提交申诉监听
 * *****************************************
 */
class OffLineQuestionStaggerHolderSubmitAppealListener(
    private val question: OffLineQuestion,
    private val holder: OffLineQuestionAdapter.OffLineQuestionStaggerHolder
) : AbstractOnApiListener<String>() {

    override fun onSuccess(result: String?) {
        Log.d("xhhyj", "提交申诉成功,questionId:${question.questionId}")
        //更新该图片的申诉状态
        question.appealStatus = 0
        // The status is set before notifying, so the redraw reads the updated value; the response
        // string is not used.
        holder.notifyChanged(question)
    }

    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }


}
