package com.xh.gqstu.review

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest

/**
 * Review-plan requests: add one question or a batch, and mark reviews done. Replies are the new
 * update time of the changed rows.
 */
object AddReviewModel : BaseBrushApiImpl() {
    private const val CODE = "SA101018"

    private fun url(template: String) = String.format(template, UserManager.getInstance().userId)

    fun addReview(req: AddReviewReq, listener: AbstractOnApiListener<String>) {
        if (!checkUserNotEmpty()) return
        postRequest(CODE, url(NetworkConstant.URL_ADD_REVIEW), req, listener)
    }

    /** Marks the questions' due reviews as done with the given result (1 = reviewed). */
    fun completeReview(ids: List<String>, reviewed: Int, callback: AbstractOnApiListener<String>) {
        if (!checkUserNotEmpty()) return
        patchRequest(CODE, url(NetworkConstant.URL_COMPLETE_REVIEW), mapOf("ids" to ids, "reviewed" to reviewed), callback)
    }

    /** Adds the questions to the plan; onDone runs after they were added. */
    fun addReviewBatch(list: List<JoinRepeatLearnRequest>, onDone: () -> Unit) {
        if (list.isEmpty()) {
            ToastUtils.showShort("请选中题目")
            return
        }
        if (!checkUserNotEmpty()) return
        postRequest(CODE, url(NetworkConstant.URL_ADD_REVIEW_BATCH), list, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                ToastUtils.showShort("已加入复习计划")
                onDone()
            }

            override fun onError(bean: RequestFailBean?) {
                ToastUtils.showShort("加入复习计划失败 " + Utils.getHttpFailedMsg(bean))
            }
        })
    }
}
