/*
 * Declares the contract for an exam detail screen that lists ExamQuestionBean items. The view
 * shows the exam summary: name, class rank, wrong-question count, weakness-node count and score.
 * It also runs an audio player for a local file and handles the collect flow, from the dialog to
 * success or error. The presenter base only adds an overridable initBundle for reading the
 * launching Intent.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean

/**
 *  考试详情页
 */
interface IExamDetail {

    interface IExamDetailView : BaseRefreshListView<ExamQuestionBean> {
        fun showView(name: String, classRank: Int, wrongQuestionCount: Int, weaknessNodeCount: Int, score: Double)
        fun updateView()
        fun stopPlayer()
        fun isPlayerPlaying(): Boolean
        fun showPlayer(localPath: String)
        fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int)
        /**
         * The position passed to showCollectListDialog comes back here, so the view knows which
         * row to update to the new collect state.
         */
        fun onCollectSuccess(position: Int, collect: Boolean)
        fun onError(failBean: RequestFailBean?, customError: String?)
    }

    open class IExamDetailPresenter<TView : BaseRefreshListView<ExamQuestionBean>> : BaseRefreshListPresenter<TView>() {
        open fun initBundle(intent: Intent) {}
    }

}
