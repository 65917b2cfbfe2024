package com.xh.gqstu.review.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener

/** Whether a question is in the review plan. */
class ReviewStateModel : BaseBrushApiImpl() {

    /** callback gets true when the question is in the plan, null when that could not be learnt. */
    fun checkReviewState(questionId: String, callback: (Boolean?) -> Unit) {
        if (!checkUserNotEmpty()) {
            callback(null)
            return
        }
        val url = String.format(NetworkConstant.URL_GET_REVIEW_STATE, UserManager.getInstance().userId)
        getRequest("SA101018", url, mapOf("questionId" to questionId), object : AbstractOnApiListener<Boolean>() {
            override fun onSuccess(data: Boolean?) {
                callback(data)
            }

            override fun onError(bean: RequestFailBean?) {
                callback(null)
            }
        })
    }
}
