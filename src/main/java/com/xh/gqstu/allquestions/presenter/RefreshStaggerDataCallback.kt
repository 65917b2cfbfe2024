/*
 * Wraps collected questions and offline questions into AllQuestionBean entries once the offline
 * data arrives. It then passes the merged list to the presenter's view on the main thread,
 * together with the presenter's page index.
 */
package com.xh.gqstu.allquestions.presenter

import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.helper.RxBusinessHelper
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.allquestions.model.impl.AllQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

/**
 * 刷新瀑布流数据的回调
 */
internal class RefreshStaggerDataCallback(private val questionList: List<CollectedQuestionBean>?, private val presenter: AllQuestionPresenter) : AllQuestionModel.OfflineDataCallBack {
    override fun successData(dataList: List<OffLineQuestion>?) {
        val list = ArrayList<AllQuestionBean>()
        // Collected questions are added first, so they come before the offline ones; a null or
        // empty list adds nothing.
        if (questionList != null && questionList.isNotEmpty()) {
            questionList.forEach { data ->
                val bean = AllQuestionBean()
                bean.collectedQuestionBean = data
                list.add(bean)
            }
        }
        if (dataList != null && dataList.isNotEmpty()) {
            dataList.forEach { data ->
                val bean = AllQuestionBean()
                bean.offlineQuestion = data
                list.add(bean)
            }
        }
        // If the view is null, the list is dropped, and a null pageIndex falls back to page 1.
        RxBusinessHelper.runMain {
            presenter.mView?.refreshStaggerDataList(presenter.pageIndex
                    ?: 1, list)
        }
    }
}
