/*
 * Calls a detail pager screen takes: setData hands over the detail entries and the index to open
 * first.
 */
package com.xh.gqstu.questiondetail.ui

import com.xh.android.base.BaseView
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData

/** The question detail pager. */
interface IQuestionDetailView : BaseView {
    fun setAddReviewed()

    fun setData(topicBeans: ArrayList<QuestionDetailData>, defaultIndex: Int)

    fun forceLoadData()
}
