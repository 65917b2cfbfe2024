/*
 * Shows one exam's questions as a pull-to-refresh list and forwards loading and item actions to
 * QuestionListPresenter, which reports back through the IQuestionListView callbacks below.
 * initData passes the intent to the presenter. Each refresh then calls getExamDetail, and the
 * results arrive in refreshComplete or onError. Taps on parts of a list item are routed by a
 * numeric viewType to presenter calls, dialogs or navigation, and the presenter's replies update
 * single adapter rows. The empty-state view `layout` is shown or hidden from the list size after
 * both refreshes and mark/unmark actions.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.ext.dp2px
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.request.WrongLabel
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.QuestionAdapter
import com.xh.gqstu.classpractice.contract.IQuestionList
import com.xh.gqstu.classpractice.presenter.QuestionListPresenter
import com.xh.gqstu.classpractice.widget.WrongPopupWindow
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import kotlinx.android.synthetic.main.activity_question_list.*

class QuestionListActivity : BaseRefreshRecyclerListActivity<IQuestionList.IQuestionListView, QuestionListPresenter, ExamQuestionBean>(), IQuestionList.IQuestionListView {
    override fun getLayoutResId(): Int = R.layout.activity_question_list
    private var tagDialogFragment: TagDialogFragment? = null
    private var mPlayer: AccessoryPlayer? = null

    private val popupWindow by lazy { WrongPopupWindow(this, false) }
    // Holds the gap size in pixels, converted from 2dp on first use and then reused by the item
    // decoration.
    private val divider by lazy { dp2px(2.0f) }

    override fun initPresenter() = QuestionListPresenter()
    private val adapter by lazy { QuestionAdapter(this) }

    override fun createAdapter(): IListAdapter<ExamQuestionBean> = adapter

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        // The popup's choice switches the presenter between wrong-only (true) and all questions
        // (false); any other value is ignored.
        popupWindow.onItemClickListener = {
            when (it) {
                WrongPopupWindow.WRONG -> presenter.changeExam(true)
                WrongPopupWindow.ALL -> presenter.changeExam(false)
            }

        }

        // Automatic pull-down refresh is off, so loading waits for an explicit refresh such as
        // refreshBegin in updateView.
        refreshController.isAutoPullDownRefresh = false
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        refreshController.contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Only inner edges get a gap. With 3 items, position 0 gets bottom = divider, position
            // 1 gets top and bottom, and position 2 gets top only, so neighbours end up 2 ×
            // divider apart. A single item gets no offsets.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val itemCount = refreshController.contentView.adapter?.itemCount ?: 0
                if (childAdapterPosition == 0 && itemCount != 1) {
                    outRect.bottom = divider
                } else if (childAdapterPosition != 0 && childAdapterPosition == itemCount - 1) {
                    outRect.top = divider
                } else if (childAdapterPosition != 0) {
                    outRect.bottom = divider
                    outRect.top = divider
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        change.shakeClickNoMsg {
            // Toggles the popup, which is anchored to the tapped view.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                popupWindow.show(it)
            }
        }
        xueqing.shakeClickNoMsg {
            // examId must already be set from the intent; if it is null, `!!` throws.
            val examId = presenter.examId!!
            AppRouter.nextWeb(context, examId, presenter.subjectId)
        }
        adapter.setOnItemChildViewClickListener { view, position, viewType, extra ->
            var bean = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // viewType tells which child view of the item was clicked
            when (viewType) {
                5 -> {
                    presenter.clickCollect(bean, position)
                }
                2 -> {
                    // `?.isEmpty() != false` is true for both null and empty ids, so the lecture
                    // needs a real question id.
                    if (bean.questionId?.isEmpty() != false) return@setOnItemChildViewClickListener
                    // The lecture dialog opens only when the subscription check passes.
                    if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                        MicroLectureDialogFragment.newInstance(bean.questionId).show(supportFragmentManager)
                    }
                }
                15 -> {
                    // Codes 15 and 14 both call saveOrCancel and differ only in the first
                    // argument. The reply comes back through actionSuccess.
                    presenter.saveOrCancel(2, bean.questionId, position)
                }
                11 -> {//相关题目
                    showProgress()
                    // A non-null extra replaces the tapped item and must be an ExamQuestionBean,
                    // otherwise the cast throws.
                    if (extra != null) {
                        bean = extra as ExamQuestionBean
                    }
                    // A read-only copy gives the async listener a fixed bean to use.
                    val bean = bean
                    NetworkApiFactoryImpl.getInstance().commonApi.recommendV2(bean.result, bean.questionId, object : AbstractOnApiListener<RecommendResponse>() {
                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            // A null or empty id list only shows a toast; otherwise the
                            // recommendation screen opens with the response.
                            if (data.questionIds == null || data.questionIds.size == 0) {
                                showToast("没有更多了")
                            } else {
                                AppRouter.nextRecommendDoQuestion(context, data, bean.subjectId, bean.questionId)
                            }
                        }

                        // Both outcomes hide the progress shown before the request.
                        override fun onError(bean: RequestFailBean?) {
                            hideProgress()
                            httpFailed(bean)
                        }
                    })
                }
                10 -> {
                    if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                        // The whole list plus the tapped position goes to the presenter, which
                        // answers through startAnswerQuestionActivity.
                        presenter.getAnswerQuestionStartParams(position, adapter?.list)
                    }
                }
                14 -> {
                    presenter.saveOrCancel(1, bean.questionId, position)
                }
                3 -> {
                    // A null extra becomes the string "null" here.
                    presenter.onListeningClick(extra.toString())
                }

            }
        }
        setOnRefreshListener {
            presenter.getExamDetail()
        }
    }

    override fun initData() {
        super.initData()
        // The presenter reads its state, such as examId and subjectId, from the launching intent.
        presenter.initBundle(intent)
    }

    override fun showView(name: String) {
        titleText.text = name
    }

    override fun onError(failBean: RequestFailBean?, customError: String?) {
        // Without a custom message, the text comes from failBean and the generic HTTP failure
        // handling also runs. Otherwise the custom text is toasted and used as the refresh error.
        if (customError.isNullOrEmpty()) {
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
            httpFailed(failBean)
        } else {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
        }
    }

    override fun showPlayer(localPath: String) {
        // The player is created once and reused. Each call resets it for the new file before
        // starting playback.
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying() = mPlayer?.isPlaying ?: false

    // Evaluates to Unit when no player exists, so the expression type stays Unit.
    override fun stopPlayer() = mPlayer?.stop() ?: Unit

    override fun onStop() {
        super.onStop()
        // The player is closed but kept, so a later showPlayer resets and reuses it.
        mPlayer?.closePlayer()
    }

    override fun updateView() {
        refreshController.refreshBegin()
    }

    override fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int) {
        // One dialog instance is reused. Each call resets its flags and replaces the submit
        // callback, so a submit always writes into the latest request and position.
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.showSubject = false
        // repeatLearnJoin uses 1 for joined, matching the 1/0 written back on submit.
        tagDialogFragment?.hadJoinReview = (questionCollectRequest.repeatLearnJoin == 1)
        tagDialogFragment?.setSubjectId(questionCollectRequest.subjectId)?.show(supportFragmentManager)
        tagDialogFragment?.setSubmitCallBack {
            tagDialogFragment?.dismiss()

            questionCollectRequest.masteryId = it.mastery
            // The same one-element list is shared by the request and its answerDto.
            val categoryIdList = mutableListOf(it.sortId)
            questionCollectRequest.categoryIdList = categoryIdList
            questionCollectRequest.answerDto?.categoryIdList = categoryIdList
            // Each wrong reason is stamped with the submit time. A null reason list leaves
            // wrongLabelDto null.
            questionCollectRequest.wrongLabelDto = it.wrongReasonList?.map { s -> WrongLabel(s, System.currentTimeMillis()) }
            val joinReview = it.isAddReview
            questionCollectRequest.repeatLearnJoin = if (joinReview) 1 else 0
            presenter.collectQuestion(questionCollectRequest, position)
        }
    }

    // The toast appears even if the row at position no longer exists.
    override fun onCollectSuccess(position: Int, collect: Boolean) {
        if (collect) {
            showToast("题目收藏成功")
        } else {
            showToast("题目取消收藏成功")
        }
        // The row is updated in place, so no reload is needed.
        val item = adapter.getItem(position) ?: return
        item.isCollected = collect
        adapter.notifyItemChanged(position)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun startAnswerQuestionActivity(subjectId: Int, questionList: java.util.ArrayList<ReDoQuestionBean>, index: Int) {
        AppRouter.nextRedoQuestion(this, subjectId, questionList, index)
    }

    override fun actionSuccess(position: Int, result: Int) {
        val item = adapter.getItem(position) ?: return
        item.result = result
        // A result of 0 marks the question wrong and just redraws the row. Any other value cancels
        // the mark.
        if (result == 0) {
            showToast("题目标记错题成功")
            adapter.notifyItemChanged(position)
        } else {
            showToast("题目取消错题成功")
            // In wrong-only mode an unmarked question leaves the list. For example, with 3 rows,
            // cancelling row 1 removes it and 2 rows remain.
            if (presenter.onlyError) {
                adapter.remove(position)
                adapter.notifyItemRemoved(position)
            } else {
                adapter.notifyItemChanged(position)
            }
        }

        // Once the last row is removed, the empty-state layout appears.
        if (adapter.itemCount == 0) {
            layout.visibility = View.VISIBLE
        } else {
            layout.visibility = View.GONE
        }
    }

    override fun refreshComplete(list: MutableList<ExamQuestionBean>?) {
        super.refreshComplete(list)
        // A null or empty result shows the empty-state layout.
        if (list == null || list.isEmpty()) {
            layout.visibility = View.VISIBLE
        } else {
            layout.visibility = View.GONE
        }
    }
}
