/*
 * Click handler that sends a type 1 add-to-review request for the holder's offline question,
 * defaulting subjectId to 0, with the result going to holder.addListener.
 */
package com.xh.gqstu.allquestions.adapter

import android.view.View

import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq

/**
 * 加入复习计划
 */
internal class AddReviewClickListener(private val holder: AllQuestionsAdapter.AllOfflineQuestionHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        AddReviewModel.addReview(AddReviewReq(type = 1, condition = holder.mData.offlineUrl, questionId = holder.mData?.questionId, subjectId = holder.mData?.subjectId
                ?: 0), holder.addListener)
    }
}
