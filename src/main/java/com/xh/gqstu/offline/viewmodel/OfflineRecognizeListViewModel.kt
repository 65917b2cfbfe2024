package com.xh.gqstu.offline.viewmodel

import com.google.gson.Gson
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.base.BaseVM
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.offline.bean.OffResBean
import com.xh.gqstu.offline.model.OfflineQuestionEditModel
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.util.JsonUtil

/**
 * Records the photographed questions of the list screen in the wrong-question book.
 */
class OfflineRecognizeListViewModel : BaseVM() {

    /** The subject the photos were taken for, when the camera said so. */
    var subjectId: Int? = null
        private set

    private val model = OfflineQuestionEditModel()

    fun setInfo(info: SubmitInfo?) {
        // The camera's submission bean is read through its JSON form, for its subjectId.
        subjectId = info?.let {
            runCatching { Gson().toJsonTree(it).asJsonObject.get("subjectId")?.asInt }.getOrNull()
        }?.takeIf { it > 0 }
    }

    /**
     * Tags every question with the dialog's choices (a question keeps the mastery it was given on
     * the supplement screen when several are recorded), uploads the images and notes and saves the
     * batch; the review plan is joined afterwards when asked for.
     */
    fun recordOfflineQuestionBatch(
        activity: OfflineRecognizeListActivity,
        tags: CacheTagBean,
        list: MutableList<OfflineQuestionSaveRequest>
    ) {
        if (list.isEmpty()) return
        list.forEach {
            it.subjectId = tags.subjectId
            it.categoryIdList = tags.sortId?.let { id -> mutableListOf(id) }
            if (list.size == 1 || it.masteryId == null) it.masteryId = tags.mastery
            it.wrongLabelList = tags.wrongReasonList?.toMutableList()
        }
        activity.showProgress()
        model.recordOfflineQuestionBatch(list, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                activity.hideProgress()
                if (tags.isAddReview) joinReview(data, tags.subjectId)
                activity.onRecordQuestionSuccess()
            }

            override fun onError(bean: RequestFailBean?) {
                activity.hideProgress()
                Utils.httpFailed(activity, bean)
            }
        })
    }

    private fun joinReview(reply: String?, subjectId: Int) {
        val saved = reply?.let { JsonUtil.parseObject(it, OffResBean::class.java) }?.offlineQuestionSaveResponseList ?: return
        val requests = saved.mapNotNull { r -> r.offlineId?.let { JoinRepeatLearnRequest(1, r.url, it, subjectId) } }
        if (requests.isNotEmpty()) AddReviewModel.addReviewBatch(requests) {}
    }
}
