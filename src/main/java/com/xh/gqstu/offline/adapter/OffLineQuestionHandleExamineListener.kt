/*
 * Receives the remaining monthly appeal count and opens the holder's appeal dialog for the given
 * question only when at least one appeal is left; otherwise, or on failure, it shows a toast.
 */
package com.xh.gqstu.offline.adapter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * *****************************************
 * 获取本月剩余申诉次数监听器
 * *****************************************
 */
class OffLineQuestionHandleExamineListener(
    private val holder: OffLineQuestionAdapter.OffLineQuestionHolder,
    private val question: OffLineQuestion
) : AbstractOnApiListener<Int>() {

    override fun onSuccess(remain: Int?) {
        Log.d("xhhyj", "获取剩余申诉次数成功！data:$remain")
        // A null count is handled like zero, so null or 0 both show the used-up message, while a
        // count of 2 opens the dialog.
        if(remain == null){
            ToastUtils.showLong("本月申诉次数已用完")
        }else if (remain > 0) {
            holder.showAppealDialog(remain, question)
        } else {
            ToastUtils.showLong("本月申诉次数已用完")
        }
    }

    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }

}
