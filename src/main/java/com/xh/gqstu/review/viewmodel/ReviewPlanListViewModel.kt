package com.xh.gqstu.review.viewmodel

import android.text.Html
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.ReviewPlanItem

/**
 * The review plan's questions (all, or those due by a time), with the stems of online questions
 * from the question cache; removing a question from the plan and finishing its review.
 */
class ReviewPlanListViewModel : ViewModel() {
    val items = MutableLiveData<List<ReviewPlanItem>>()
    private val api = BaseBrushApiImpl()

    private fun url(template: String) = String.format(template, UserManager.getInstance().userId)

    /** dueBefore: only questions not yet reviewed and due before this time; null: the whole plan. */
    fun load(dueBefore: Long?) {
        if (!api.checkUserNotEmpty()) return
        api.getRequest(CODE, url(NetworkConstant.URL_REVIEW_LIST), null, object : AbstractOnApiListener<List<ReviewPlanItem>>() {
            override fun onSuccess(data: List<ReviewPlanItem>?) {
                val list = (data ?: emptyList())
                    .filter { dueBefore == null || it.reviewed == 0 && it.nextTime < dueBefore }
                    .sortedBy { it.nextTime }
                val onlineIds = list.filter { it.type == 0 }.mapNotNull { it.questionId }
                QuestionManager.getInstance().getQuestionContent(onlineIds, object : QuestionManager.QuestionContentCallback {
                    override fun onSuccess() = publish(list, onlineIds)

                    override fun onError(failBean: RequestFailBean?, customError: String?) = publish(list, onlineIds)
                })
            }

            override fun onError(bean: RequestFailBean?) {
                ToastUtils.showShort(Utils.getHttpFailedMsg(bean))
                items.value = items.value ?: emptyList()
            }
        })
    }

    private fun publish(list: List<ReviewPlanItem>, onlineIds: List<String>) {
        val contents = if (onlineIds.isEmpty()) emptyList() else QuestionContentHelper.queryQuestionContentByIds(onlineIds).orEmpty()
        list.forEach { item ->
            val html = contents.firstOrNull { it.questionId == item.questionId }?.content
            item.stemText = html?.let { Html.fromHtml(it).toString().trim() }
        }
        items.value = list
    }

    /** Takes the question out of the plan. */
    fun remove(item: ReviewPlanItem) {
        api.deleteRequest(CODE, url(NetworkConstant.URL_REMOVE_REVIEW), mapOf("questionId" to (item.questionId ?: "")), dropOnSuccess(item, "已移出复习计划"))
    }

    /** Marks the question's due review as done. */
    fun complete(item: ReviewPlanItem) {
        AddReviewModel.completeReview(listOfNotNull(item.questionId), 1, dropOnSuccess(item, "已完成复习"))
    }

    private fun dropOnSuccess(item: ReviewPlanItem, message: String) = object : AbstractOnApiListener<String>() {
        override fun onSuccess(data: String?) {
            ToastUtils.showShort(message)
            items.value = items.value.orEmpty().filter { it !== item }
        }

        override fun onError(bean: RequestFailBean?) {
            ToastUtils.showShort(Utils.getHttpFailedMsg(bean))
        }
    }

    companion object {
        private const val CODE = "SA101018"

        /** States of the home screen's review card. */
        const val NO_REVIEW = 0
        const val FINISH_REVIEW = 1
        const val START_REVIEW = 2

        /** The review button's label for each state. */
        val map: Map<Int, String> = mapOf(NO_REVIEW to "暂无复习", FINISH_REVIEW to "复习完成", START_REVIEW to "开始复习")
    }
}
