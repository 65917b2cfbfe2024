/*
 * Declares the contract for a refreshable list of ExamQuestionBean items. The view shares the
 * player and collect callbacks of the exam detail contract. It can also open an answering screen
 * for a list of redo questions and report an action result for a row. The presenter base adds an
 * overridable, empty initBundle for reading the launching Intent.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

/**
 * 题目列表
 */
interface IQuestionList {

    interface IQuestionListView : BaseRefreshListView<ExamQuestionBean> {
        fun showView(name: String)
        fun updateView()
        fun stopPlayer()
        fun isPlayerPlaying(): Boolean
        fun showPlayer(localPath: String)
        fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int)
        fun onCollectSuccess(position: Int, collect: Boolean)
        /**
         * The index selects the question within questionList at which answering starts, and
         * subjectId scopes the whole list.
         */
        fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int)
        fun onError(failBean: RequestFailBean?, customError: String?)
        /**
         * The position ties the result back to the list row that triggered the action.
         */
        fun actionSuccess(position: Int, result: Int)
    }

    open class IQuestionListPresenter<TView : BaseRefreshListView<ExamQuestionBean>> : BaseRefreshListPresenter<TView>() {
        open fun initBundle(intent: Intent) {}
    }

}
