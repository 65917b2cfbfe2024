/*
 * Hosts a pager of question-detail fragments, with a presenter built from the launching intent.
 * initView wires the pager controller and buttons, then asks the presenter to load data, which
 * arrives in setData as an adapter plus a default page. Each page change records curPos and asks
 * the presenter whether to show the similar-question and add-review controls. Clicks move between
 * pages, start a re-answer, fetch recommendations or add the current page to review. onPause
 * uploads pending data, and onDestroy drops the cached data named by an intent extra.
 */
package com.xh.gqstu.questiondetail.ui.impl

import android.view.View

import com.paints.paintview.PaintsView
import com.xh.android.base.BaseActivity
import com.xh.android.bean.RequestFailBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.util.CacheHelper
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.ViewPagerController
import com.xh.gqstu.questiondetail.adapter.QuestionPagerAdapter
import com.xh.gqstu.questiondetail.presenter.impl.QuestionDetailPresenter
import com.xh.gqstu.questiondetail.ui.IQuestionDetailView
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil

import kotlinx.android.synthetic.main.activity_question_details.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述:错题详情界面
 */
open class QuestionDetailActivity : BaseActivity(), IQuestionDetailView, View.OnClickListener,
    ViewPagerController.OnPageSelectedListener {
    /**
     * Read once when the activity is built, so later changes to the stored flag don't affect this
     * screen.
     */
    private val recommend = MmkvUtils.getRecommend()
    protected var vpController: ViewPagerController? = null
    var errorQuestionPagerAdapter: QuestionPagerAdapter? = null
    /**
     * Only onPageSelected updates this; addReview relies on it as the current page index.
     */
    protected var curPos = 0
    private var errorQuestionStateList: List<String> = ArrayList()
    /**
     * The presenter gets this activity's intent, so every extra it needs must already be on the
     * launch intent.
     */
    override fun initPresenter(): QuestionDetailPresenter? {
        return QuestionDetailPresenter(intent)
    }

    override fun getPresenter(): QuestionDetailPresenter = super.getPresenter() as QuestionDetailPresenter

    override fun initView() {
        super.initView()

        errorQuestionVp?.offscreenPageLimit = 0

        vpController = ViewPagerController(errorQuestionVp)
        vpController?.setOnPageSelectedListener(this)
        iv_back?.setOnClickListener(this)
        next_question?.setOnClickListener(this)
        pre_question?.setOnClickListener(this)

        btn_reanswer.setOnClickListener(this)
        tv_detail_similar.setOnClickListener(this)
        tv_add_review.setOnClickListener(this)
        tv_shelve.setOnClickListener(this)
        tv_had_reviewed.setOnClickListener(this)

        val structureBean = MmkvUtils.getStudentColor(R.color.color_fa9d00) //取自己的颜色和大小
        errorDetail_paints_view?.setParmas(
            structureBean,
            MmkvUtils.getStudentThickness(R.dimen.dp2_5)
        )
        // Runs after vpController exists, because setData passes the adapter through the
        // controller; a null controller would drop the adapter silently via the safe calls.
        presenter?.loadData()
        val extras = intent
        var subjectId = extras.getIntExtra("KEY_SUBJECT_ID", 0)
        // This is only the starting state; every page change resets this visibility from
        // presenter.isCurrentKeTang.
        tv_detail_similar.visibility =
            if (recommend && (subjectId == 2 || subjectId == 4)) View.VISIBLE else View.GONE
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_question_details
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * No-op when there is no current page or it isn't a DetailFragment.
     */
    override fun forceLoadData() {
        val currentFragment: DetailFragment?

        currentFragment = this.currentFragment
        currentFragment?.forceLoadData()
    }

    /**
     * An empty list leaves the old adapter in place; defaultIndex must be in range, because
     * topicBeans[defaultIndex] throws otherwise.
     */
    override fun setData(topicBeans: ArrayList<QuestionDetailData>, defaultIndex: Int) {
        if (topicBeans.isNotEmpty()) {
            errorQuestionPagerAdapter = QuestionPagerAdapter(supportFragmentManager, topicBeans)
            vpController?.setAdapter(
                errorQuestionPagerAdapter,
                topicBeans[defaultIndex].questionId
            )
            vpController?.onPageSelected(defaultIndex)
        }
    }

    override fun onPageSelected(
        currPosition: Int,
        totalCount: Int
    ) {
        curPos = currPosition

        // Shown only when both the presenter check and the recommend flag hold; in every other
        // case it is hidden.
        if (presenter.isCurrentKeTang(currPosition) && recommend) {
            presenter.isCurrentKeTang(currPosition)
            tv_detail_similar?.visibility = View.VISIBLE
        } else {
            tv_detail_similar?.visibility = View.GONE
        }
        // For example, if the presenter reports page 2 as already added, the add button hides and
        // the reviewed marker and shelve button appear.
        if (presenter.isAddReview(currPosition)) {
            setAddReviewed()
        } else {
            tv_add_review?.visibility = View.VISIBLE
            ll_had_add_reviewed?.visibility = View.GONE
            tv_shelve?.visibility = View.GONE
        }
    }

    override fun setAddReviewed() {
        tv_add_review?.visibility = View.GONE
        ll_had_add_reviewed?.visibility = View.VISIBLE
        tv_shelve?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.next_question // 下一题
            -> {
                vpController?.onNext()

            }
            R.id.pre_question // 上一题
            -> {
                vpController?.onPre()

            }
            R.id.btn_reanswer // 重新做题
            -> if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                presenter.startAnswerQuestionActivity(
                    this,
                    vpController?.currTopicId,
                    isReview
                )
            }

            R.id.tv_detail_similar -> {

                showProgress()
                // Captured before the request, so the callback routes with the same subject id
                // that was queried.
                var subjectId = presenter.subjectId
                NetworkApiFactoryImpl.getInstance().commonApi.recommend(
                    subjectId,
                    vpController?.currTopicId,
                    object : AbstractOnApiListener<RecommendResponse>() {

                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            // A null or empty id list shows a toast and doesn't navigate.
                            if (data.questionIds == null || data.questionIds.size == 0) {
                                showToast("没有更多了")
                                return
                            }

                            AppRouter.nextRecommendDoQuestion(
                                context,
                                data,
                                subjectId
                            )
                        }

                        // Progress is hidden on both success and error, so the spinner never stays
                        // up.
                        override fun onError(bean: RequestFailBean) {
                            hideProgress()
                            httpFailed(bean)
                        }
                    })
            }
            2131363852 -> goNext()
            // Uses curPos, so it acts on the page last reported through onPageSelected.
            R.id.tv_add_review -> presenter.addReview(curPos)
        }
    }

    fun goNext() {
        vpController?.onNext()
    }

    override fun onPause() {
        super.onPause()
        // The controller pauses before the presenter uploads.
        vpController?.onPause()
        presenter?.uploadData()

    }

    val paintsView: PaintsView?
        get() = errorDetail_paints_view

    /**
     * 更新title相关信息
     */
    fun updateTitleInfo(
        titleText: String,
        isVisible: Boolean
    ) {
        // Text is set only when shown; hiding keeps whatever text was there before.
        if (isVisible) {
            titleShow.visibility = View.VISIBLE
            titleShow.text = titleText
        } else {
            titleShow.visibility = View.GONE
        }
    }

    val curPosition: Int
        get() = curPos

    /**
     * Null when there is no controller or the current page isn't a DetailFragment.
     */
    val currentFragment: DetailFragment?
        get() {
            val fragment =
                if (vpController == null) null else vpController?.currFragment
            return if (fragment is DetailFragment) {
                fragment
            } else null
        }

    override fun onResume() {
        super.onResume()
        TextViewAdaptationUtil.setIsNewVersion(true)
        if (vpController != null) {
            vpController?.onResume()
        }

    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the presenter may update views from
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        // Syncs the collected questions, then reloads the current page.
        presenter?.getCollectQuestionByUpdateTime()
    }

    /**
     * Defaults to false; subclasses override it, and the value is passed to
     * startAnswerQuestionActivity.
     */
    open val isReview: Boolean
        get() = false

    override fun onDestroy() {
        super.onDestroy()
        // A missing extra gives 0, and the removal still runs with that key.
        val key =
            intent.getLongExtra("question_detail_show_data_key", 0)
        CacheHelper.getInstance().removeDataFromMemory(key)
    }

    fun updateLabelView(tagSet: ArrayList<Int>) {

    }
}
