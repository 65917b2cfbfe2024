/*
 * Declares what the all-questions screen provides to its presenter. On top of the
 * BaseRefreshListView list refresh, it covers question counts, sort and filter state, audio player
 * control, titles and starting the answer screen.
 */
package com.xh.gqstu.allquestions.view

import androidx.lifecycle.LifecycleOwner

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

interface IAllQuestionsView : BaseRefreshListView<AllQuestionBean> {
    fun deleteQuestionView(position: Int)

    fun getAdapterList(): List<AllQuestionBean>?

    fun getCurSortManagerSelector(): SortManagerSelector?

    fun getLifecycleOwner(): LifecycleOwner

    fun getOfflineQuestionCount(): Int

    fun getOnlineQuestionCount(): Int

    fun getQuestionCount(): Int

    fun getSortBean(): SortBean?

    fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger

    fun initFilter(subjectId: Int)

    /**
     * A null return means the implementation could not report the player state, so callers must
     * handle it.
     */
    fun isPlayerPlaying(): Boolean?

    fun onDeleteCollectQuestionsSuccess()

    /**
     * Either argument may be null, so an error can come from a failed request, from a custom
     * message, or from both.
     */
    fun onError(failBean: RequestFailBean?, customError: String?)

    fun onUpdateCategoryTypeSuccess()

    fun refreshData()

    fun refreshDataOfPositions(positionToBeRefresh: ArrayList<Int>)

    /**
     * RefreshStaggerDataCallback calls this on the main thread with collected questions placed
     * before offline ones.
     */
    fun refreshStaggerDataList(pageIndex: Int, dataList: ArrayList<AllQuestionBean>)

    fun setDisplayMode(isStaggerMode: Boolean)

    fun setMainTitle(subjectName: String?)

    fun showPlayer(localPath: String)

    fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int)

    fun stopPlayer()

    fun updateTitle(count: Int)
}
