/*
 * On success, loads the stored offline question for the holder's question id, moves its next
 * repeat time 30 days past today's start, stores the returned string as updateTime and saves it.
 * On failure it only shows a toast.
 */
package com.xh.gqstu.allquestions.adapter

import android.util.Log

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.TimeUtils

class AddToRepeatPlanListener(private val holder: AllQuestionsAdapter.AllOfflineQuestionStaggerHolder) : AbstractOnApiListener<String>() {
    override fun onSuccess(data: String?) {
        val offLineQuestion = OffLineQuestionHelper.getOffLineQuestion(holder.mData?.offlineQuestion?.questionId)
        // 30 * 24 * 60 * 60 is 2,592,000 as an Int; multiplying by 1000L makes the product Long,
        // so 2,592,000,000 ms does not overflow.
        offLineQuestion.lastRepeatLearnTime = TimeUtils.getStartOfDay(System.currentTimeMillis()) + 30 * 24 * 60 * 60 * 1000L
        // Null data stores 0, while non-numeric text makes toLong throw NumberFormatException.
        offLineQuestion.updateTime = data?.toLong() ?: 0L
        Log.d("OffLineQuestionAdapter", "加入复习计划 更新时间 updatetime:${data?.toLong() ?: 0L} lastrepeatlearntime:${offLineQuestion.lastRepeatLearnTime}")
        OffLineQuestionHelper.insertOrUpdate(offLineQuestion)

    }

    override fun onError(bean: RequestFailBean?) {
        ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
    }
}
