/*
 * Presents a list of question details that the caller passes through an in-memory cache key in the
 * intent, together with a start index and a subject ID. loadData hands this list to the view, and
 * the position arguments of addReview, isCurrentKeTang and isAddReview all index into the same
 * list. Review additions go through AddReviewModel with one shared listener. Redo answering reads
 * a separate redo list from the intent and routes to the redo screen. Callbacks reach the view
 * through the nullable mView, so view updates are skipped when it is null.
 */
package com.xh.gqstu.questiondetail.presenter.impl

import android.app.Activity
import android.content.Intent
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.CacheHelper
import com.xh.common.utils.Task
import com.xh.gqstu.AppRouter
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.model.IQuestionDetailModel
import com.xh.gqstu.questiondetail.model.impl.QuestionDetailModel
import com.xh.gqstu.questiondetail.presenter.IQuestionDetailPre
import com.xh.gqstu.questiondetail.ui.IQuestionDetailView
import com.xh.gqstu.questiondetail.utils.DetailDbUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * The intent is kept for the presenter's whole life because startAnswerQuestionActivity reads its
 * redo list later, not in init.
 */
class QuestionDetailPresenter constructor(val intent: Intent) : BasePresenter<IQuestionDetailView>(), IQuestionDetailPre {

    private val questionDetailModel: IQuestionDetailModel
    /**
     * Holds full QuestionDetailData entries, not just IDs, and is never replaced after init.
     */
    private var allShowDataIds: ArrayList<QuestionDetailData>
    /**
     * Position the view opens at; 0 when the intent lacks the extra.
     */
    private var defaultIndex: Int
    var subjectId: Int
    /**
     * 加入复习计划的回调
     */
    val addListener: AbstractOnApiListener<String>

    init {
        AppMethodBeat.i(3805)
        questionDetailModel = QuestionDetailModel()
        defaultIndex = intent.getIntExtra("question_detail_show_index", 0)
        val key = intent.getLongExtra("question_detail_show_data_key", 0)
        // The cast is unchecked, so the cache must hold an ArrayList of QuestionDetailData under
        // this key before the screen opens; if the lookup yields null, the non-null cast throws
        // and the presenter cannot be built.
        allShowDataIds = CacheHelper.getInstance().getDataFromMemCache(key) as ArrayList<QuestionDetailData>


        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        // A zero subject ID is only logged and loading continues; with 0, isCurrentKeTang returns
        // false for every position.
        if (subjectId == 0) {
            LogUtils.e("Detail", "接收到的subjectId为0")
        }

        // Shared by every addReview call. On success it shows a toast and asks the view to show
        // the reviewed state; on failure it toasts the error code and message, printing null for
        // both when bean is null.
        addListener = object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                AppMethodBeat.i(3785)
                ToastUtils.showShort("已加入复习计划")
                mView?.setAddReviewed()
                AppMethodBeat.o(3785)
            }

            override fun onError(bean: RequestFailBean?) {
                AppMethodBeat.i(3789)
                ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
                AppMethodBeat.o(3789)
            }
        }
        AppMethodBeat.o(3805)
    }

    override fun loadData() {
        AppMethodBeat.i(3813)
        mView?.setData(allShowDataIds, defaultIndex)
        AppMethodBeat.o(3813)
    }

    override fun uploadData() {
        AppMethodBeat.i(3815)
        // The annotation upload runs on the Task executor rather than the caller's thread, and its
        // result is not reported to the view.
        Task.getInstance()
            .executor {
                AppMethodBeat.i(3851)
                questionDetailModel.uploadAnnotations(
                    subjectId, object : AbstractOnApiListener<String>() {
                        override fun onSuccess(data: String?) {

                        }

                        override fun onError(bean: RequestFailBean?) {

                        }
                    }
                )
                AppMethodBeat.o(3851)
            }
        AppMethodBeat.o(3815)
    }

    fun addReview(curPos: Int) {
        AppMethodBeat.i(3818)
        // Example: with 3 items, curPos 3 sends nothing and curPos 2 sends the third question's
        // ID.
        if (allShowDataIds.isNotEmpty() && curPos < allShowDataIds.size) {
            AddReviewModel.addReview(

                AddReviewReq(

                    0,
                    null,
                    allShowDataIds[curPos].questionId,
                    subjectId
                ),
                addListener
            )
        }
        AppMethodBeat.o(3818)
    }

    fun completeReview(ids: List<String>, reviewed: Int, callback: AbstractOnApiListener<String>) {
        AppMethodBeat.i(3822)
        // Unlike addReview, this uses the caller's own callback rather than addListener.
        AddReviewModel.completeReview(ids, reviewed, callback)
        AppMethodBeat.o(3822)
    }

    /**
     * isReview is not read here; the route depends only on the intent's redo list and
     * currQuestonId.
     */
    override fun startAnswerQuestionActivity(activity: Activity, currQuestonId: String?, isReview: Boolean) {
        AppMethodBeat.i(3831)
        // 接收重新答题传递过来的参数
        val quesitonList =
            intent.getSerializableExtra("REANSWER_QUESTION_LIST") as? ArrayList<*>
        // A missing extra, a value that is not an ArrayList (the as? cast gives null) and an empty
        // list all show the closed-answer toast and stop.
        if (quesitonList.isNullOrEmpty()) {
            ToastUtils.showShort("题目答案已被老师关闭，不可重答")
            AppMethodBeat.o(3831)
            return
        }
        var curIndex: Int = -1
        val redoQuestionList: ArrayList<ReDoQuestionBean> = ArrayList()
        // Example: IDs [a, b, c] with currQuestonId b give curIndex 1; with a repeated ID, the
        // last match wins.
        quesitonList.forEachIndexed { index, obj ->
            if (obj is ReDoQuestionBean) {
                if (obj.questionId == currQuestonId) curIndex = index
                redoQuestionList.add(obj)
            }
        }
        // A question that is not in the redo list gets the same closed-answer toast as an empty
        // list.
        if (curIndex == -1) {
            ToastUtils.showShort("题目答案已被老师关闭，不可重答")
            AppMethodBeat.o(3831)
            return
        }
        AppRouter.nextRedoQuestion(
            activity,
            subjectId,
            redoQuestionList,
            curIndex
        )
        AppMethodBeat.o(3831)
    }

    override fun isCurrentKeTang(position: Int): Boolean {
        AppMethodBeat.i(3836)
        // Only subjects 2 and 4 look up the local question; any other subject returns false
        // without a database read.
        when (subjectId) {
            2,
            4 -> {
                // An out-of-range position returns false instead of indexing past the end.
                if (allShowDataIds.size <= position) {
                    AppMethodBeat.o(3836)
                    return false
                }
                val questionById =
                    DetailDbUtils.getQuestionById(subjectId, allShowDataIds[position].questionId)
                AppMethodBeat.o(3836)
                // True only when a stored question is found and its scene equals 3; a missing
                // record gives null and so false.
                return questionById?.scene == 3
            }
            else -> {
                AppMethodBeat.o(3836)
                return false
            }
        }
    }

    /**
     * 根据当前时间戳是否加入复习计划
     * @param position Int
     * @return Boolean
     */
    fun isAddReview(position: Int): Boolean {
        // Position must be a valid index, since there is no bounds check. Example:
        // lastRepeatLearnTime 5000 with now 4000 gives true; a now equal to or after it gives
        // false.
        AppMethodBeat.i(3840)
        val nowTime = System.currentTimeMillis()
        val lastRepeatLearnTime = allShowDataIds[position].lastRepeatLearnTime
        AppMethodBeat.o(3840)
        return nowTime < lastRepeatLearnTime
    }

    /**
     * 对收藏题进行同步
     */
    fun getCollectQuestionByUpdateTime() {
        AppMethodBeat.i(3845)
        // Progress is shown before the sync starts and each callback hides it. Success forces the
        // view to reload without using the returned list, and failure passes the error bean to
        // httpFailed.
        mView?.showProgress()
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                AppMethodBeat.i(3798)
                mView?.hideProgress()
                mView?.forceLoadData()
                AppMethodBeat.o(3798)
            }

            override fun onError(bean: RequestFailBean?) {
                AppMethodBeat.i(3803)
                mView?.hideProgress()
                mView?.httpFailed(bean)
                AppMethodBeat.o(3803)
            }
        })
        AppMethodBeat.o(3845)
    }
}
