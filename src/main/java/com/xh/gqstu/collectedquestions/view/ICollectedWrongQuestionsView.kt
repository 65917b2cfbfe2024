/*
 * The contract between the online wrong-question list screen and its presenter. Besides paged list
 * updates, the view handles the title, the switch between plain and staggered layout, the question
 * count, refreshing chosen positions, the off-screen staggered renderer, the audio player,
 * deleting a question view, starting a redo of questions, and reporting deletions and category
 * changes.
 */
package com.xh.gqstu.collectedquestions.view

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

/** The online wrong-question list (collected questions of one subject). */
interface ICollectedWrongQuestionsView : BaseRefreshListView<CollectedQuestionBean> {
    fun setMainTitle(subjectName: String?)

    fun setDisplayMode(isStaggerMode: Boolean)

    fun initFilter(subjectId: Int)

    fun updateQuestionCount(count: Int)

    fun onError(failBean: RequestFailBean?, customError: String?)

    fun refreshStaggerDataList(pageIndex: Int, dataList: List<CollectedQuestionBean>)

    fun refreshDataOfPositions(positionToBeRefresh: ArrayList<Int>)

    /**
     * Null when the screen has no adapter list to offer.
     */
    fun getAdapterList(): MutableList<CollectedQuestionBean>?

    fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger

    /**
     * Nullable, so a view without a player can answer with no state.
     */
    fun isPlayerPlaying(): Boolean?

    fun stopPlayer()

    fun showPlayer(localPath: String)

    fun deleteQuestionView(position: Int)

    fun refreshData()

    fun onDeleteCollectQuestionsSuccess()

    fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int)

    fun onUpdateCategoryTypeSuccess()
}
