/*
 * Shows the results of one exam: a header with its name, class rank, wrong-question count,
 * weak-knowledge count and score drawn as digit images, above a refreshable list of its questions.
 * initData hands the intent to the presenter, the refresh listener asks the presenter for the
 * detail, and the presenter answers through the view callbacks such as showView, onError,
 * updateView and onCollectSuccess. A popup switches the list between wrong-only and all questions.
 * Child clicks in the list are routed by id to the presenter, dialogs or the network. An audio
 * player is made on first use and closed in onStop.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.tencent.matrix.trace.core.AppMethodBeat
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
import com.xh.gqstu.classpractice.ScoreUtil
import com.xh.gqstu.classpractice.adapter.ExamAdapter
import com.xh.gqstu.classpractice.contract.IExamDetail
import com.xh.gqstu.classpractice.presenter.ExamDetailPresenter
import com.xh.gqstu.classpractice.widget.WrongPopupWindow
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import kotlinx.android.synthetic.main.activity_exam_detail.*

/**
 * 习题详情
 */
class ExamDetailActivity : BaseRefreshRecyclerListActivity<IExamDetail.IExamDetailView, ExamDetailPresenter, ExamQuestionBean>(),
        IExamDetail.IExamDetailView {
    /**
     * 弹窗
     */
    private val popupWindow: WrongPopupWindow by lazy {
        // Built on first use; its item click listener is set in initView.
        WrongPopupWindow(this)
    }
    // Two dp turned into pixels once, lazily, because the conversion needs the activity as
    // context.
    private val divider: Int by lazy {
        dp2px(2f)
    }
    /**
     * 音频播放
     */
    private var mPlayer: AccessoryPlayer? = null

    /**
     * 适配器
     */
    private val adapter: ExamAdapter  by lazy {

        // The same instance is returned by createAdapter and used here for item lookups, so the
        // list base class and this screen share one adapter.
        ExamAdapter(this)
    }

    override fun initPresenter(): ExamDetailPresenter {
        return ExamDetailPresenter()
    }

    override fun createAdapter(): IListAdapter<ExamQuestionBean> {
        return this.adapter
    }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        //弹窗
        popupWindow.onItemClickListener = {
            when (it) {
                // The switch is read from presenter.isOpenAll after changeExam, so it shows the
                // presenter's state for the newly chosen set.
                WrongPopupWindow.WRONG -> {
                    change.text = getString(R.string.only_wrong)
                    presenter.changeExam(true)
                    sb_text.isChecked = presenter.isOpenAll()
                }
                WrongPopupWindow.ALL -> {
                    change.text = getString(R.string.all_question)
                    presenter.changeExam(false)
                    sb_text.isChecked = presenter.isOpenAll()
                }
                // Clears the selected state that the change button got when the popup was opened.
                WrongPopupWindow.DISMISS -> {
                    change.isSelected = false
                }

            }
        }
        // With auto pull-down off, loading starts only when refreshBegin is called, as updateView
        // does.
        refreshController.setAutoPullDownRefresh(false)
        refreshController.getContentView().apply {
            layoutManager = LinearLayoutManager(this@ExamDetailActivity.context)

            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // First item gets a bottom gap, unless it is the only item, which gets none.
                    // The last item gets a top gap and middle items get both. With count 3:
                    // position 0 has bottom 2dp, position 1 has both, position 2 has top, so
                    // neighbours sit 4dp apart.
                    val position: Int = parent.getChildAdapterPosition(view)
                    val count = this@apply.adapter?.itemCount ?: 0
                    when {
                        position == 0 && count != 1 -> outRect.bottom = divider
                        position != 0 && position == count - 1 -> outRect.top = divider
                        position != 0 -> {
                            outRect.bottom = divider
                            outRect.top = divider
                        }
                    }
                }
            })
        }
    }


    override fun initListener() {
        super.initListener()
        // The same button toggles the popup: it dismisses it when showing and otherwise marks
        // itself selected and opens it.
        change.shakeClickNoMsg {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                change.isSelected = true
                popupWindow.show(it)
            }
        }
        ll_knowledge.shakeClickNoMsg {
            // Opens the weak points only when the count written by showView is not "0"; a missing
            // exam id is passed as an empty string.
            if ("0" != knowledge.text.toString()) {
                AppRouter.nextWeakKnowledgePoints(context,presenter.examId?:"")
            }
        }
        sb_text.shakeClickNoMsg {
            // Maps the switch to the same 1/0 values that cases 12 and 13 store in pictureState.
            presenter.changePicState(if (sb_text.isChecked) {
                1
            } else {
                0
            })
        }

        // Child ids select the action: 5 collect, 3 listening, 2 micro lecture, 11 recommend, 12
        // and 13 expand or collapse pictures. Clicks on a position with no item are ignored.
        adapter.setOnItemChildViewClickListener { _, position, childId, data ->
            val item = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            when (childId) {
                // 收藏
                5 -> {
                    presenter.clickCollect(item, position)
                }
                // 听力
                3 -> {
                    presenter.onListeningClick(data.toString())
                }
                // 微课
                2 -> {
                    val questionId = item.questionId
                    //判断订阅状态
                    if (!questionId.isNullOrEmpty() && SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                        MicroLectureDialogFragment.newInstance(questionId).show(supportFragmentManager)
                    }
                }
                // 推荐题目
                11 -> {
                    showProgress()

                    // Uses the bean passed with the click when there is one, otherwise the row's
                    // own item.
                    val item1 = if (data != null) {
                        data as ExamQuestionBean
                    } else {
                        item
                    }
                    NetworkApiFactoryImpl.getInstance().commonApi.recommendV2(item1.result, item1.questionId, object : AbstractOnApiListener<RecommendResponse>() {
                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            // A null or empty id list shows a toast instead of opening the
                            // recommended questions.
                            if (data.questionIds == null || data.questionIds.size == 0) {
                                showToast("没有更多了")
                            } else {
                                AppRouter.nextRecommendDoQuestion(context, data, item1.subjectId, item1.questionId)
                            }
                        }

                        override fun onError(bean: RequestFailBean) {
                            hideProgress()
                            httpFailed(bean)

                        }

                    })
                }
                // 展开图片
                12->{
                    // Expanding one item checks the switch only if the presenter reports that
                    // every picture is open.
                    item.pictureState=1
                    if (presenter.isOpenAll()){
                        sb_text.isChecked=true
                    }
                }
                // 收起图片
                13->{
                    // Collapsing any single item is enough to uncheck the switch.
                    item.pictureState=0
                    sb_text.isChecked=false
                }
            }
        }
        setOnRefreshListener {
            presenter.getExamDetail()
        }

    }

    override fun initData() {
        super.initData()
        // The presenter reads its arguments here, including the examId used by the weak-knowledge
        // click.
        presenter.initBundle(intent)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exam_detail
    }
    override fun showView(name: String, classRank: Int, wrongQuestionCount: Int, weaknessNodeCount: Int, score: Double) {
        titleText.text = name
        ranking.text = classRank.toString()
        wrongNum.text = wrongQuestionCount.toString()
        knowledge.text = weaknessNodeCount.toString()
        // The arrow is shown only when there are weak points, matching the click guard on
        // ll_knowledge.
        if (weaknessNodeCount == 0) {
            knowledge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            knowledge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_16_unfold_right, 0)
        }
        // A double becomes text such as "95.0", which updateScore trims to "95".
        updateScore(score.toString())
    }

    override fun onError(failBean: RequestFailBean?, customError: String?) {
        // A custom message is toasted and used as the refresh error. Otherwise the message comes
        // from failBean and httpFailed handles it.
        if (!customError.isNullOrEmpty()) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
        } else {
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
            httpFailed(failBean)
        }

    }
    override fun showPlayer(localPath: String) {
        // One player is created and reused. It is reset and given the new path before each play,
        // and then playOrPause starts it.
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()

    }

    override fun isPlayerPlaying(): Boolean {
        return mPlayer != null && mPlayer!!.isPlaying
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }
    override fun onStop() {
        super.onStop()
        // Closing in onStop keeps audio from playing after the screen is hidden.
        mPlayer?.closePlayer()
    }
    override fun updateView() {
        refreshController.refreshBegin()
    }
    /**
     * 错题收藏的dialog
     */
    private var tagDialogFragment: TagDialogFragment? = null
    // The dialog instance is reused, but the submit callback is set again on each call, so it acts
    // on the current request and position.
    override fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int) {
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.setHadJoinReview(questionCollectRequest.getRepeatLearnJoin() == 1)
        tagDialogFragment?.setSubjectId(questionCollectRequest.subjectId)?.show(supportFragmentManager)
        tagDialogFragment?.setSubmitCallBack { cacheTagBean: CacheTagBean ->
            tagDialogFragment?.dismiss()
            // Copies the choice into the request: mastery, a one-item category list shared with
            // answerDto, wrong reasons each stamped with the current time, and the review flag as
            // 1 or 0. The request is then sent to the presenter.
            questionCollectRequest.masteryId = cacheTagBean.mastery
            val categoryIdList = mutableListOf(cacheTagBean.sortId)
            questionCollectRequest.categoryIdList = categoryIdList
            questionCollectRequest.answerDto?.categoryIdList = categoryIdList
            questionCollectRequest.wrongLabelDto = cacheTagBean.wrongReasonList?.map { WrongLabel(it, System.currentTimeMillis()) }
            questionCollectRequest.setRepeatLearnJoin(if (cacheTagBean.isAddReview()) 1 else 0)
            presenter.collectQuestion(questionCollectRequest, position)
        }
    }

    override fun onCollectSuccess(position: Int, collect: Boolean) {
        // After the toast, the row's collected flag is updated and only that row is redrawn. If
        // the position no longer has an item, nothing is redrawn.
        if (collect) {
            showToast("题目收藏成功")
        } else {
            showToast("题目取消收藏成功")
        }
        adapter.getItem(position)?.let {
            it.isCollected = collect
            adapter.notifyItemChanged(position)
        }
    }

    // Draws the score one character per image. "95.0" has length 4 and ends in ".0", so it becomes
    // "95"; "0.0" becomes "0"; "9.5" is kept. The first character is flagged through index == 0,
    // and a missing resource falls back to 0.
    fun updateScore(score: String) {
        var score1 = score
        //去掉后面为.0的小数
        if (score1.length > 2 && score1.endsWith(".0")) {
            score1 = score1.substring(0, score1.length - 2)
        }
        // Clears earlier digits so repeated calls do not append a second score.
        scoreImages.removeAllViews()
        for ((index, value) in score1.toCharArray().withIndex()) {
            val imageView = ImageView(context)
            scoreImages.addView(imageView)
            imageView.setImageResource(ScoreUtil.getItem(value.toString(), index == 0) ?: 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are passed on to the presenter.
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reports the focus change to the Matrix method tracer along with the activity.
        AppMethodBeat.at(this, hasFocus)
    }

}
