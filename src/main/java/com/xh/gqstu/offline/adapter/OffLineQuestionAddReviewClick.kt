/*
 * Click handler that sends an add-review request for the question currently bound to an offline
 * list holder.
 */
package com.xh.gqstu.offline.adapter

import android.view.View
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq

/**
 * *****************************************
 * 离线列表添加审核按钮点击方法
 * *****************************************
 */
class OffLineQuestionAddReviewClick(private val holder: OffLineQuestionAdapter.OffLineQuestionHolder) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        // Fields are read from holder.mData at click time, so a rebound holder sends its new item;
        // a missing subjectId becomes 0.
        AddReviewModel.addReview(
            AddReviewReq(
                1,
                holder.mData.offlineUrl,
                holder.mData?.questionId,
                holder.mData?.subjectId ?: 0
            ), holder.addListener
        )
    }
}
