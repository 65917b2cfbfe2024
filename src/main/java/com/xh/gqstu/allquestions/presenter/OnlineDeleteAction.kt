/*
 * Deletes the online collected questions for the chosen sort and tab type through the model, then
 * flags the presenter for reload and refreshes its collected list on the main thread.
 */
package com.xh.gqstu.allquestions.presenter

import com.xh.common.consts.TabSortEnum
import com.xh.gqstu.main.view.condition.bean.SortBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 在线数据删除
 */
class OnlineDeleteAction(
    private val presenter: AllQuestionPresenter,
    private val sort: SortBean?,
    private val tabSortType: TabSortEnum
) {

    fun execute() {
        val selectionsBeanEmpty = "-1"
        // A null sort falls back to "-1", so no sort bean gives deleteOnline("-1", tabSortType).
        val sortId = this.sort?.id ?: selectionsBeanEmpty
        presenter.mModel.deleteOnline(sortId, tabSortType)
        GlobalScope.launch(Dispatchers.Main) {
            // reload is set before the refresh call, in the same main-thread coroutine.
            presenter.reload = true
            presenter.updateCollectQuestions(0L)
        }
    }
}
