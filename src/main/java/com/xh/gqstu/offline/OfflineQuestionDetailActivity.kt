/*
 * Shows one offline question and lets the user edit its annotation, tags and review state.
 * refreshData reads the question id from the intent and asks the presenter to load it. The
 * presenter then calls back into update(), which fills the image, date, mastery icon, tag chips,
 * label view, handwriting and answer/experience buttons. The question field is set only in
 * update() and is read later by the click handlers. Edits are saved in onStop through onSaveData.
 * Results from AdditionActivity, tag submits and textbook-chapter events all reload the question
 * through getOffLineQuestionByUpdateTime.
 */
package com.xh.gqstu.offline

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.xh.android.refresh.BaseRefreshActivity
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.FileUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.contract.OfflineQuestionDetailView
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.offline.presenter.OfflineQuestionDetailPresenter
import com.xh.gqstu.offline.ui.OfflineReanswerActivity
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_offline_question_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 离线题详情 Activity，展示题目、标注、标签等，支持重答、分类、加入复习等
 */
open class OfflineQuestionDetailActivity : BaseRefreshActivity<OfflineQuestionDetailView, OfflineQuestionDetailPresenter>(), OfflineQuestionDetailView {
    /**
     * Created the first time showTagDialog runs and reused after that; showTagDialog resets its
     * settings and callback on every use.
     */
    private var tagDialogFragment: TagDialogFragment? = null
    /**
     * Holds the same instance that initPresenter returns, so refreshData can set selectionsBean
     * and call onRefresh on the typed presenter.
     */
    var detailPresenter: OfflineQuestionDetailPresenter? = null
    /**
     * Stays null until the first update() call, so clicks on the image toggles or the re-answer
     * button before loading pass a null URL.
     */
    var question: OffLineQuestion? = null

    /**
     * Registered while the activity is being constructed. On RESULT_OK the presenter's dialog is
     * dismissed and the question is reloaded; any other result code is ignored.
     */
    val register: ActivityResultLauncher<Intent> =registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        if(it.resultCode == RESULT_OK){
            presenter.dialogDismiss()
            presenter.getOffLineQuestionByUpdateTime()
        }

    }

    override fun initPresenter(): OfflineQuestionDetailPresenter {
        detailPresenter = OfflineQuestionDetailPresenter()
        return detailPresenter as OfflineQuestionDetailPresenter
    }

    override fun initView() {
        super.initView()
        // Turns off the pull-down gesture, so reloads happen only when code calls refreshData.
        refreshController.setPullDownRefreshEnabled(false)
        tool.setHandWritingView(handwritingView)
        pre_question?.visibility = View.VISIBLE
        next_question?.visibility = View.VISIBLE
        pre_question?.setOnClickListener {
            enterLast()
        }

        next_question?.setOnClickListener {
            enterNext()
        }
    }

    //进入上一题
    open fun enterLast() {
        // The first argument picks the direction (false here, true in enterNext). The current bean
        // is passed so the presenter can find its neighbour. Subclasses may override either
        // method.
        presenter.loadNextData(false,
            presenter.questionBean)
    }

    //进入下一题
    open fun enterNext() {
        presenter.loadNextData(true,
            presenter.questionBean)
    }

    /**
     * Reads the label view's status on every access and is null when labelView is null.
     */
    val currentTagSet: ArrayList<Int>?
        get() = labelView?.getLabelStatus()

    //更新标签
    fun updateLabelView(tagSet: ArrayList<Int?>?) {
        labelView.setData(true, tagSet)
    }

    override fun initListener() {
        super.initListener()
        //显示原图
        text1.setOnClickListener(View.OnClickListener {
            // Highlights text1, dims text2 and loads offlineUrl at full size. Glide errors are
            // caught and ignored, so a failed load leaves the previous image showing.
            text1.setTextColor(Color.parseColor("#3684F7"))
            text1.setBackgroundResource(R.drawable.shape_question_detail_yh)
            text2.setTextColor(Color.parseColor("#999999"))
            text2.setBackground(null)
            try {
                Glide.with(context)
                    .load(question?.offlineUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(showImage)
            } catch (e: Throwable) {
            }
        })
        // Mirror of text1 that loads updateOfflineUrl without the full-size override.
        text2.setOnClickListener(View.OnClickListener {
            text2.setTextColor(Color.parseColor("#3684F7"))
            text2.setBackgroundResource(R.drawable.shape_question_detail_yh)
            text1.setTextColor(Color.parseColor("#999999"))
            text1.setBackground(null)
            try {
                Glide.with(context)
                    .load(question?.updateOfflineUrl)
                    .into(showImage)
            } catch (e: Throwable) {
            }
        })
        tv_re_answer.setOnClickListener(View.OnClickListener {
            val intent = Intent(this, OfflineReanswerActivity::class.java)
            //传递数据
            intent.putExtra(OfflineReanswerActivity.IMAGE_URL, question?.updateOfflineUrl)
            startActivity(intent)
        })

        setOnRefreshListener {
            refreshData()
        }
        // Every chip, including the "empty" and "end" items, opens the same tag dialog whatever
        // item or index was clicked.
        flexLayoutView.setOnChildViewClickListener { flexItem, i, view ->
            showTagDialog()
        }
        llCatalogue?.shakeClickNoMsg {
            showLinkToDirectory()
        }
        iv_send_question.setOnClickListener {
            question?.let { it1 ->
                SendQuestionDialogFragment.newInstance(it1).show(supportFragmentManager)
            }
        }

        tv_shelve?.shakeClickNoMsg{
            presenter.nextQuestion()
        }

        tv_add_review?.shakeClickNoMsg{
            presenter.addReview()
        }
    }

    /**
     * Builds a single TopicCatalogBean from the current question's ids and opens the textbook
     * chooser. It returns silently when no question is loaded. The chosen chapter comes back as a
     * ChooseTextbookEvent.
     */
    private fun showLinkToDirectory() {
        if (presenter == null) {
            return
        }
        val questionBean = presenter.questionBean ?: return
        val subjectId = questionBean.subjectId
        val list: MutableList<TopicCatalogBean> = ArrayList()
        list.add(TopicCatalogBean(questionBean.questionId, subjectId, questionBean.grade, questionBean.textBookVersion, questionBean.bookId, questionBean.catalogId))
        val catalogBean = TextbookCatalogBean(subjectId, 1, list)
        TextbookCatalogHelper.toChooseTextbookView(this, catalogBean)
    }

    override fun refreshData() {
        val questionId = intent.getStringExtra("questionId")
        // Re-read from the intent on every refresh and set to null when the extra is absent.
        detailPresenter?.selectionsBean =
            if (intent.getSerializableExtra("selectionsBean") != null)
                intent.getSerializableExtra("selectionsBean") as OffLineSelectionsBean
            else null
        // Without a questionId extra nothing is loaded, and the screen keeps whatever it showed
        // before.
        if (questionId != null) {
            detailPresenter?.onRefresh(questionId)
        }

        // Uses the question field as it stands at this moment, since only update() sets it. The
        // flag is then cleared in the activity's own intent so later refreshes do not open the
        // re-answer screen again.
        if(intent.getBooleanExtra("reAnswer",false)){
            val intent = Intent(this,
                OfflineReanswerActivity::class.java)
            //传递数据
            intent.putExtra(OfflineReanswerActivity.IMAGE_URL,question?.updateOfflineUrl)

            startActivity(intent)

            this.intent.putExtra("reAnswer",false)
        }
    }

    /**
     * Reloads this screen first, then broadcasts EVENT_OFFLINE_QUESTION with a null payload for
     * other subscribers.
     */
    override fun updateDetail() {
        refreshData()
        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
    }

    /**
     * Non-empty text shows the catalogue row with that text; null or empty hides the row.
     */
    override fun setShowCatalogueContent(textStr: String?) {
        if (!textStr.isNullOrEmpty()) {
            if (llCatalogue != null) {
                llCatalogue.show()
            }
            if (tvCatalogue != null) {
                tvCatalogue.text = textStr
            }
        } else {
            if (llCatalogue != null) {
                llCatalogue.gone()
            }
        }
    }

    /**
     * Launches through register so that a RESULT_OK return reloads the question.
     */
    override fun goAddition(intent: Intent) {
        if (register!= null) register?.launch(intent);
    }


    /**
     * Hides the already-added row, the shelve button and the add-review button together.
     */
    override fun setAddReviewed() {
        ll_had_add_reviewed.visibility = View.GONE
        tv_shelve.visibility = View.GONE
        tv_add_review.visibility = View.GONE
    }

    private fun showTagDialog() {
        val question = presenter?.questionBean ?: return
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.showSubject = true
        val bean = CacheTagBean()
        bean.subjectId = question.subjectId
        // Takes the first category id as the dialog's preset sort.
        bean.sortId = question.categoryIdList[0]
        bean.mastery = question.masteryId
        bean.wrongReasonList = question.wrongLabelList
        tagDialogFragment?.cacheTagBean = bean
        tagDialogFragment?.showAddReview = false
        // On submit the dialog is dismissed and the presenter updates the category; on success
        // onUpdateCategoryTypeSuccess reloads the question.
        tagDialogFragment?.submitCallBack = { cacheTagBean ->
            tagDialogFragment?.dismiss()
            presenter?.updateCategoryType(cacheTagBean)
        }
        tagDialogFragment?.setSubjectId(question.subjectId)?.show(supportFragmentManager)
    }

    override fun update(question1: OffLineQuestion?) {
        // A null question is ignored, leaving the field and views unchanged.
        if (question1 == null) return

        question = question1;
        // Prefers realCreateTime and falls back to createTime only when realCreateTime is 0. For
        // example, realCreateTime 0 and createTime null gives 0.
        val ymdTime =
            TimeUtils.getYMDTime(if (0L == question1.getRealCreateTime()) (question1.getCreateTime() ?: 0L) else question1.getRealCreateTime());
        dateText.text = ymdTime;

        try {
            Glide.with(context)
                .load(question1.getOfflineUrl())
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(showImage);
        } catch (e: Throwable) {
        }

        // Posted so it runs after the image view's pending layout. Mastery ids 1–4 choose an icon.
        // Any other id hides the icon, although a resource is still set.
        showImage.post {
            showImage?.shakeClickNoMsg {
                val url: String = question1.offlineUrl
                PhotoRouter.openPicPreview(url, supportFragmentManager)
            }
            iv_mastery.visibility = View.VISIBLE
            // 按掌握程度选择标签图片
            val masteryRes = when (question1.masteryId) {
                1 -> R.mipmap.tag_budong
                2 -> R.mipmap.tag_shengshu
                3 -> R.mipmap.tag_jibenzhangwo
                4 -> R.mipmap.tag_wanquanzhangwo
                else -> {
                    iv_mastery.visibility = View.GONE
                    R.mipmap.tag_budong
                }
            }
            iv_mastery.setImageResource(masteryRes)
            contentView.visibility = View.VISIBLE
        }

        // Chips are the mastery chip (none for ids outside 1–4), then one chip per wrong reason.
        // For example, mastery 2 with two reasons gives 生疏, reason, reason, ">", which is four
        // items. With no chips a single "empty" item is shown instead of the ">" end item.
        val flexItems = ArrayList<FlexItem>()
        updateMastery(question1.masteryId)?.let { flexItems.add(it) }
        for (wrongReason in question1.wrongLabelList) {
            flexItems.add(FlexItem(null, wrongReason))
        }

        if (flexItems.isEmpty()) {
            flexItems.add(FlexItem("empty"))
        } else {
            flexItems.add(FlexItem("end", ">"))
        }

        flexLayoutView.update(flexItems as MutableList<FlexItem>?)

        // Ends the refresh state started by refreshData.
        refreshController.refreshComplete()


        // Re-bound on every update so the handler captures the latest question1. An existing
        // answer is shown by the presenter. Without one, AdditionActivity opens in update mode
        // with an empty bean, and a successful save reloads through register.
        tv_answer.shakeClickNoMsg {
            val offlineQuestionAnswer = question1.getOfflineQuestionAnswer()
            if (null != offlineQuestionAnswer) {
                presenter.showAddition(
                    this,
                    offlineQuestionAnswer.getAnswerNoteFile(),
                    offlineQuestionAnswer.getAnswerText(),
                    offlineQuestionAnswer.getAnswerUrl(),
                    question1,
                    AdditionActivity.TYPE_ANSWER
                )
            } else {
                // 进入补充答案页面

                    val intent = Intent(this, AdditionActivity::class.java)
                    // 传递数据
                    val bean = AdditionBean("", null, null, null)
                    intent.putExtra(AdditionActivity.ADDITION_TITLE, "补充答案")
                    intent.putExtra(AdditionActivity.ADDITION_BEAN, bean as Serializable)
                    intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
                    intent.putExtra(
                        AdditionActivity.ADDITION_TYPE,
                        AdditionActivity.TYPE_ANSWER
                    )
                    intent.putExtra(
                        AdditionActivity.QUESTION_ID,
                        question1.getQuestionId()
                    )
                    intent.putExtra(
                        AdditionActivity.SUBJECT_ID,
                        question1.getSubjectId()
                    )
                    goAddition(intent)

            }
        }

        // Same flow as the answer button, but for the question's experience notes with
        // TYPE_EXPERIENCE.
        tv_xinde.shakeClickNoMsg {
            val questionExperience = question1.getQuestionExperience()
            if (null != questionExperience) {
                presenter.showAddition(
                    this,
                    questionExperience.getExperienceNoteFile(),
                    questionExperience.getExperienceText(),
                    questionExperience.getExperienceUrl(),
                    question1,
                    AdditionActivity.TYPE_EXPERIENCE
                )
            } else {
                // 进入补充心得页面

                    val intent = Intent(this, AdditionActivity::class.java)
                    // 传递数据
                    val bean = AdditionBean("", null, null, null)
                    intent.putExtra(AdditionActivity.ADDITION_TITLE, "补充心得")
                    intent.putExtra(AdditionActivity.ADDITION_BEAN, bean as Serializable)
                    intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
                    intent.putExtra(
                        AdditionActivity.ADDITION_TYPE,
                        AdditionActivity.TYPE_EXPERIENCE
                    )
                    intent.putExtra(
                        AdditionActivity.QUESTION_ID,
                        question1.getQuestionId()
                    )
                    intent.putExtra(
                        AdditionActivity.SUBJECT_ID,
                        question1.getSubjectId()
                    )
                    goAddition(intent)

            }
        }

        // A lastRepeatLearnTime later than now counts as already in review, and all three review
        // controls are hidden. Otherwise add-review is shown unless examineStatus is 0, and the
        // setReviewed hook runs.
        if (System.currentTimeMillis() < question1.getLastRepeatLearnTime()) {
            setAddReviewed();
        } else {
            ll_had_add_reviewed.visibility = View.GONE;
            tv_shelve.visibility = View.GONE;

            if (question1.getExamineStatus() == 0) {
                tv_add_review.visibility = View.GONE
            } else {
                tv_add_review.visibility = View.VISIBLE
            }

            setReviewed();
        }

        // tagsclassifications
        labelView.setData(true, question1.getTagList() as ArrayList<Int?>?);

        // Redraws the saved annotation strokes that FileUtils reads from the answer's annotation
        // content.
        handwritingView.restoreToImage(
            FileUtils.readString(
                question1.answerDto?.getAnnotationContent()
            )
        )
    }

    /**
     * Same restore as at the end of update(), but from the stored question field.
     */
    override fun updateAnnotation() {
        handwritingView.restoreToImage(
            FileUtils.readString(
                question?.answerDto?.getAnnotationContent()
            )
        )
    }

    /**
     * Runs from onStop, so leaving the screen persists edits. Current strokes and tags are
     * compared with the presenter's copies to set the modified flags, which default to false when
     * the presenter returns null. saveString writes the strokes and returns the reference that is
     * passed to saveInfoToLocal.
     */
    override fun onSaveData() {
        val strokes = handwritingView?.getStrokes(true)
        val curTagSet = currentTagSet
        val tagModify = presenter?.checkTagModify(curTagSet)

        var curStrokeStr: String? = presenter.questionBean?.answerDto?.getAnnotationContent()
        val curStrokes = FileUtils.readString(curStrokeStr)
        val strokeModify = presenter?.checkStrokeModify(curStrokes, strokes)

        curStrokeStr = FileUtils.saveString(strokes, curStrokeStr)

        presenter?.saveInfoToLocal(curStrokeStr, curTagSet, strokeModify?:false, tagModify?:false)
    }

    override fun setQuestionIndex(index: Int) {
        // The index is zero-based, so 0 is shown as "第1题".
        tv_question_index?.setText("第"+ (index +1)+"题")
    }

    override fun onStop() {
        super.onStop()
        onSaveData()
    }

    override fun onUpdateCategoryTypeSuccess() {
        presenter.getOffLineQuestionByUpdateTime()
    }

    /**
     * Maps ids 1–4 to a chip whose key is the id as a string. An id of 0 or any other value yields
     * no chip.
     */
    private fun updateMastery(masteryId: Int): FlexItem? {
        when(masteryId){
            0->{
                return null
            }
            1->{
                return FlexItem("1", "不懂")
            }
            2->{
                return FlexItem("2", "生疏")
            }
            3->{
                return FlexItem("3", "基本掌握")
            }
            4->{
                return FlexItem("4", "完全掌握")
            }
        }
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_question_detail
    }

    /**
     * Returns true so that onChooseTextbookEvent receives events.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * 接收章节选择事件，触发更新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        // Runs on the main thread after a chapter is picked and reloads the current question.
        presenter ?.getOffLineQuestionByUpdateTime()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Empty hook that update() calls when the question is not in the review window, for subclasses
     * to fill in.
     */
    open fun setReviewed() {}
}
