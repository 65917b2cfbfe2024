/*
 * Merges collected questions with the offline questions returned by the model into one list of
 * AllQuestionBean wrappers and delivers it to the view on the main thread. Each wrapper holds one
 * source, with collected questions first in their given order, then offline ones.
 */
package com.xh.gqstu.allquestions.presenter

import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.helper.RxBusinessHelper
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.allquestions.model.impl.AllQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

class TileOfflineDataCallBack(
    private val questionList: List<CollectedQuestionBean>?,
    private val presenter: AllQuestionPresenter
) : AllQuestionModel.OfflineDataCallBack {
    override fun successData(dataList: List<OffLineQuestion>?) {
        // Null or empty inputs leave this list empty, and the view still gets refreshComplete with
        // it.
        val tempList: MutableList<AllQuestionBean> = ArrayList()
        if (!questionList.isNullOrEmpty()) {
            for (bean in questionList) {
                val allQuestionBean = AllQuestionBean()
                allQuestionBean.collectedQuestionBean = bean
                tempList.add(allQuestionBean)
            }
        }
        // Offline questions are only shown when no tag filter is selected
        if (!dataList.isNullOrEmpty() && presenter.selectionsBean?.sortBean?.tagCode?.isEmpty() == true) {
            // Reached only when tagCode is a non-null empty string; if selectionsBean, sortBean or
            // tagCode is null, the chain yields null, which is not true, so offline questions are
            // left out.
            for (bean in dataList) {
                val allQuestionBean = AllQuestionBean()
                allQuestionBean.offlineQuestion = bean
                tempList.add(allQuestionBean)
            }
        }
        RxBusinessHelper.runMain {
            presenter.mView?.refreshComplete(tempList)
        }
    }
}
