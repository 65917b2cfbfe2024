/*
 * Handles the remaining-appeal-count reply. A count above zero opens the appeal dialog with that
 * count. Null, zero or a negative count shows the same used-up-this-month toast. A failed request
 * shows its error code and message.
 */
package com.xh.gqstu.allquestions.adapter

import android.util.Log

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean

class RemainingAppealCountListener(private val holder: AllQuestionsAdapter.AllOfflineQuestionHolder, private val bean: AllQuestionBean) : AbstractOnApiListener<Int>() {
    override fun onSuccess(data: Int?) {
        Log.d("xhhyj", "获取剩余申诉次数成功！data:$data")
        // Null is treated like zero, so no dialog opens.
        if (data == null) {
            ToastUtils.showLong("本月申诉次数已用完")
        } else if (data > 0) {
            holder.showAppealDialog(data, bean)
        } else {
            ToastUtils.showLong("本月申诉次数已用完")
        }
    }

    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }
}
