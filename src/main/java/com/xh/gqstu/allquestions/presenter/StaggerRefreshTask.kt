/*
 * Wraps a question list as a no-argument function, so it can be passed wherever a () -> Unit
 * callback is expected; invoking it hands the list to the presenter's refreshStaggerData.
 */
package com.xh.gqstu.allquestions.presenter

import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

class StaggerRefreshTask(
    private val presenter: AllQuestionPresenter,
    private val questionList: List<CollectedQuestionBean>
) : () -> Unit {

    override fun invoke() {
        refreshStagger()
    }

    fun refreshStagger() {
        presenter.refreshStaggerData(questionList)
    }
}
