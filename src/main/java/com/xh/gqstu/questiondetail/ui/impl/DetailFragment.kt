/*
 * Shows one saved wrong question in a pager-style detail screen: the question body, the student's
 * handwritten notes over it, tags, wrong reasons, the catalogue link and the explanation.
 * QuestionFragmentPre is built from the fragment arguments and loads data when the page first
 * becomes visible. It then calls back into setData, setExplainText, initTitle, initKnowledge and
 * the other view methods to fill the screen. When the question view finishes loading, the saved
 * strokes are read from disk and the handwriting area is sized to fit them. When the page is left,
 * the strokes and tag state are written back through the presenter.
 */
package com.xh.gqstu.questiondetail.ui.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.paints.paintview.PaintsView
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.adapter.TagAdapter
import com.xh.common.base1.BaseDialog
import com.xh.common.base1.BaseFragment
import com.xh.common.databaseapi.table.bean.StuAnswerBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.show
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.FileUtils
import com.xh.common.utils.PicUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.classpractice.widget.ExamStudentAnswerView
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.offline.flex.FlexLayoutView
import com.xh.gqstu.questiondetail.DetailConst
import com.xh.gqstu.questiondetail.presenter.impl.QuestionFragmentPre
import com.xh.gqstu.questiondetail.ui.IDetailFragmentView
import com.xh.gqstu.questiondetail.view.ErrorQuestionView
import com.xh.gqstu.questiondetail.view.ErrorTextView
import com.xh.gqstu.questiondetail.view.LabelView
import com.xh.gqstu.questiondetail.view.ProgressLoadingViewHelper
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.xhcore.common.http.strategy.LogUtils
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import java.io.Serializable
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * Both handWritingView and errorQuestionView are resized together so that the notes layer always
 * covers the question. currentLevel counts how many extra height steps the student has added, and
 * it is kept between 0 and 3 by addArea and lessArea.
 */
class DetailFragment : BaseFragment(), IDetailFragmentView, View.OnClickListener {
    /**
     * Holds a copy of the questions last passed to setData. It is cleared and refilled on every
     * call, so it never carries questions over from an earlier load.
     */
    private val haveAnswerQTQuestions = mutableListOf<QTQuestion>()
    private var handWritingView: HandWritingView? = null
    private var errorScrollView: ScrollView? = null
    private var screenShotLayout: RelativeLayout? = null
    private var errorQuestionView: ErrorQuestionView? = null
    private var currentLevel = 0
    private var emptyLayout: FrameLayout? = null
    private var loadingFrameLayout: FrameLayout? = null
    private var topLoadingFrameLayout: FrameLayout? = null
    private var bottomAreaFrameLayout: FrameLayout? = null
    private var mProgressLoadingViewHelper: ProgressLoadingViewHelper? = null
    private var playImg: ImageView? = null
    private var stuAnnotationPath: String? = null
    private var explainDialog: BaseDialog? = null
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    private var isFirstVisible = false

    /**
     * 点击增加手写区域的按钮
     */
    private var ivAdd: ImageView? = null

    /**
     * 点击减少手写区域的按钮
     */
    private var ivLess: ImageView? = null
    /**
     * Time at which the saved notes finished restoring. It stays 0 until initStuAnnotation runs,
     * and onSaveData treats 0 as "nothing to save".
     */
    private var pageStayTime: Long = 0
    private var tvWorkName: TextView? = null

    /**
     * 修改
     */
    private var emendText: TextView? = null

    /**
     * 目录
     */
    private var llCatalogue: LinearLayout? = null

    /**
     * 目录
     */
    private var tvCatalogue: TextView? = null
    /**
     * Collect version from the last setData call, kept alongside the version passed to
     * errorQuestionView.
     */
    private var localVersion: Int? = null

    /**
     * 编辑心得标签
     */
    private var xinDe: TextView? = null

    /**
     * 练一练发题Icon
     */
    private var ivSendQs: ImageView? = null

    /**
     * 标签对话框
     */
    private var tagDialogFragment: TagDialogFragment? = null

    /**
     * 部分试题练习
     */
    private var examStudentAnswerView: ExamStudentAnswerView? = null

    /**
     * 是否在懒加载中
     */
    private var isLazyded = false

    /**
     * 是否准备完毕
     */
    private var isPrepare = false

    /**
     * 学生历次作答
     */
    private var ivStuAnswer: ImageView? = null

    /**
     * The arguments bundle from newInstance, which holds the QuestionDetailData, is handed to the
     * presenter before any loading starts. With no arguments, the presenter is returned without
     * them.
     */
    override fun initPresenter(): QuestionFragmentPre {
        val questionFragmentPre = QuestionFragmentPre()
        if (arguments != null) {
            questionFragmentPre.setArgs((arguments)!!)
        }
        return questionFragmentPre
    }

    /**
     * Runs once the root view exists. It looks up every child view, sets up the pen from the
     * student's saved colour and thickness preferences, wires up the click handlers and attaches
     * the progress overlay. isFirstVisible is set here so that first-visible handling can follow.
     */
    override fun initView() {
        isFirstVisible = true
        handWritingView = mRootView?.findViewById(R.id.annoteHandWriting)
        examStudentAnswerView = mRootView?.findViewById(R.id.examStudentAnswerView)
        ivStuAnswer = mRootView?.findViewById(R.id.iv_stu_answer)
        // The saved colour resource falls back to color_fa9d00. The same colour is used for both
        // freehand strokes and geometry shapes.
        val colorResId = MmkvUtils.getStudentColor(R.color.color_fa9d00)
        handWritingView?.setPenColor(resources.getColor(colorResId))
        handWritingView?.setGeometryPaintColor(resources.getColor(colorResId))
        handWritingView?.setPaintSizeThreshold(
            PaintsView.getNumber(
                MmkvUtils.getStudentThickness(
                    R.dimen.dp2_5
                )
            )
        )
        // While a geometry shape is in edit mode, the listener returns true and consumes the
        // touch, so HandWritingView's own touch handling does not draw. In every other case it
        // returns false and drawing proceeds normally.
        handWritingView?.setOnTouchListener { v: View, event: MotionEvent ->
            handWritingView?.let {
                if (it.isGeometryEditable) {
                    return@setOnTouchListener true
                }
            }
            false
        }
        ivAdd = mRootView?.findViewById(R.id.iv_add_area)
        ivLess = mRootView?.findViewById(R.id.iv_less_area)
        errorScrollView = mRootView?.findViewById(R.id.errorScrollView)
        screenShotLayout = mRootView?.findViewById(R.id.screenShotLayout)
        errorQuestionView = mRootView?.findViewById(R.id.errorQuestionView)
        bottomAreaFrameLayout = mRootView?.findViewById(R.id.bottomAreaLayout)
        playImg = mRootView?.findViewById(R.id.playLectureImg)
        tvWorkName = mRootView?.findViewById(R.id.workName)
        emendText = mRootView?.findViewById(R.id.tv_bad_question_amend)
        llCatalogue = mRootView?.findViewById(R.id.ll_catalogue)
        tvCatalogue = mRootView?.findViewById(R.id.tv_catalogue)
        loadingFrameLayout = mRootView.findViewById(R.id.loadingContent)
        topLoadingFrameLayout = mRootView.findViewById(R.id.topLoadingContent)
        emptyLayout = mRootView.findViewById(R.id.emptyLayout)
        ivSendQs = mRootView.findViewById(R.id.ivSendQs)
        emendText?.setOnClickListener(this)
        playImg?.setOnClickListener(this)
        ivAdd?.setOnClickListener(this)
        ivLess?.setOnClickListener(this)
        ivSendQs?.setOnClickListener(this)
        llCatalogue?.shakeClickNoMsg { showLinkToDirectory() }
        xinDe = mRootView?.findViewById(R.id.tv_xinde)
        // With an existing note, the current experience file, text and URL open through the
        // presenter for editing. Without one, AdditionActivity is started with an empty
        // AdditionBean in update mode, so the student writes a new note for this question and
        // subject.
        xinDe?.shakeClickNoMsg {
            val currentQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
            val questionExperience = currentQuestion?.questionExperience
            //有心得
            if (questionExperience != null) {
                (presenter as QuestionFragmentPre).showAddition(
                    this.requireActivity(),
                    questionExperience.experienceNoteFile,
                    questionExperience.experienceText,
                    questionExperience.experienceUrl,
                    currentQuestion!!,
                    AdditionActivity.TYPE_EXPERIENCE
                )
            } else {
                val additionIntent = Intent(activity, AdditionActivity::class.java)
                val additionBean = AdditionBean("", null, null, null)
                additionIntent.putExtra(AdditionActivity.ADDITION_TITLE, "补充心得")
                additionIntent.putExtra(AdditionActivity.ADDITION_BEAN, additionBean as Serializable)
                additionIntent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
                additionIntent.putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
                additionIntent.putExtra(AdditionActivity.QUESTION_ID, currentQuestion?.questionId)
                // The result comes back through register, which refreshes the presenter on
                // RESULT_OK.
                additionIntent.putExtra(AdditionActivity.SUBJECT_ID, currentQuestion?.subjectId as Serializable?)
                goAddition(additionIntent)
            }
        }
        attachToView()
    }

    /**
     * Opens the textbook catalogue chooser for the question's topic. It does nothing when there is
     * no presenter, no activity or no current topic id.
     */
    private fun showLinkToDirectory() {
        if (presenter == null) return
        val activity: Activity = getActivity() ?: return
        val topicId = (presenter as QuestionFragmentPre).curShowTopicId ?: return
        val subjectId = (presenter as QuestionFragmentPre).subjectId
        val topicIds = arrayListOf<TopicCatalogBean>()
        val currentQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
        // Fields of the current question are used first. The subject falls back to the presenter's
        // subjectId, grade and textbook version fall back to 0, and book and catalog ids stay null
        // when the question is missing.
        topicIds.add(
            TopicCatalogBean(
                topicId,
                currentQuestion?.subjectId ?: subjectId,
                currentQuestion?.grade ?: 0,
                currentQuestion?.textBookVersion ?: 0,
                currentQuestion?.bookId, currentQuestion?.catalogId
            )
        )
        val textbookCatalogBean = TextbookCatalogBean(subjectId, 2, topicIds)
        TextbookCatalogHelper.toChooseTextbookView(activity, textbookCatalogBean)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping any wrong-reason chip opens the tag dialog through the presenter, whichever chip
        // was tapped.
        mRootView?.findViewById<FlexLayoutView?>(R.id.flex_question_lables)?.setOnChildViewClickListener {
            parent,
            view,
            position ->
            (presenter as QuestionFragmentPre).initTagDialog()
        }
    }

    /**
     * This is the normal lazy-load entry. forceLoadData below triggers the same loadData call on
     * demand.
     */
    override fun onFragmentFirstVisible() {
        (presenter as QuestionFragmentPre?)?.loadData()
    }

    /**
     * On becoming visible, this page's handwriting view is handed to the activity's shared paint
     * toolbar. On hiding, any playing listening audio is stopped so it does not carry over to
     * another page.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            setPaintView(handWritingView)
        } else {
            errorQuestionView?.closeListeningPlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        errorQuestionView?.closeListeningPlayer()
    }

    override fun forceLoadData() {
        (presenter as QuestionFragmentPre?)?.loadData()
    }

    /**
     * Called by the presenter with loaded questions. The UI work runs on the UI thread through
     * currAct, so nothing happens if the host is not a QuestionDetailActivity. isRequesting is
     * cleared on the calling thread, which can happen before the posted block has run.
     */
    override fun setData(
        qtQuestions: List<QTQuestion>?,
        stuAnnotationPath: String?,
        collectVersion: Int?,
        userTypeMap: Map<String, String>,
        isShowAnswer: Boolean,
        realIndex: Int,
    ) {
        currAct?.runOnUiThread {
            localVersion = collectVersion
            this.stuAnnotationPath = stuAnnotationPath
            emptyLayout?.visibility = View.GONE
            errorScrollView?.visibility = View.VISIBLE
            haveAnswerQTQuestions.clear()
            if (qtQuestions != null) {
                haveAnswerQTQuestions.addAll(qtQuestions)
            }
            // The saved notes are restored only after errorQuestionView reports that loading is
            // over, because initStuAnnotation sizes the handwriting area from the question view's
            // height.
            errorQuestionView?.setLoadOverListener {
                initStuAnnotation(FileUtils.readString(stuAnnotationPath))
            }
            val currentQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
            val answerDto = currentQuestion?.answerDto
            // Offline scanned answers are parsed only when scanOfflineType is 1 and
            // questionSystemType is neither 1 nor 2. Malformed JSON is caught and printed, and no
            // offline answers are set in that case.
            if (currentQuestion != null && answerDto != null && answerDto.scanOfflineType == 1) {
                try {
                    if ((presenter as QuestionFragmentPre).curCollectQuestion?.questionSystemType != 1 && (presenter as QuestionFragmentPre).curCollectQuestion?.questionSystemType != 2) {
                        val stuAnswerList = Gson().fromJson<List<StuAnswerBean>>(
                            (presenter as QuestionFragmentPre).curCollectQuestion?.answerDto?.studentAnswer,
                            object : TypeToken<List<StuAnswerBean>>() {}.type
                        )
                        if (!stuAnswerList.isNullOrEmpty()) {
                            errorQuestionView?.setOfflineAnswers(stuAnswerList)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // realIndex is zero-based, so the view receives a 1-based question number. For
            // example, realIndex 4 shows as question 5.
            errorQuestionView?.setData(qtQuestions, userTypeMap, collectVersion, realIndex + 1, isShowAnswer)
            errorQuestionView?.postInvalidate()
            //渲染部分试题练习
            val wrongTopics = qtQuestions?.firstOrNull()?.qtQuestionEntity?.resultDataSparse
            // Partial-practice rendering needs at least one entry in resultDataSparse. Otherwise
            // the rest of the block is skipped and examStudentAnswerView keeps its current
            // visibility.
            if (wrongTopics == null || wrongTopics.size() == 0) return@runOnUiThread
            val stuAnnotationObj = wrongTopics[0].stuReply
            // The scheme group is optional before "://", and matches() requires the whole reply to
            // be one run of non-whitespace characters after it. Only the first reply is tested.
            val p = Pattern.compile("^((https|http|ftp|rtsp|mms)?:\\/\\/)[^\\s]+")
            if (stuAnnotationObj != null && p.matcher(stuAnnotationObj).matches()
                && !stuAnnotationObj.endsWith(".hw")
            ) {
                // Once the first reply passes the URL and ".hw" checks, every reply from 0 until
                // size() is collected. They are shown in the partial-practice view starting at
                // index 0.
                val size = wrongTopics.size()
                val stuAnnotations = ArrayList<String>()
                for (i in 0 until size) {
                    val stuAnnotation1 = wrongTopics[i].stuReply
                    stuAnnotations.add(stuAnnotation1)
                }
                examStudentAnswerView?.visibility = View.VISIBLE
                examStudentAnswerView?.updateAnswerUrlList(0, stuAnnotations, 1)
            }
        }
        (presenter as QuestionFragmentPre?)?.isRequesting = false
    }

    /**
     * 设置解析
     *
     * @param explainText 解析内容
     */
    override fun setExplainText(explainText: String, isShowExplain: Boolean) {
        // Loading is always hidden first, so the spinner clears even when no explanation is shown.
        hideProgress()
        // The explanation button appears only when the presenter allows it and the text is
        // non-empty. A tap opens a dialog holding the text captured here.
        if (isShowExplain && !TextUtils.isEmpty(explainText)) {
            mRootView?.findViewById<TextView>(R.id.tv_explain)?.visibility = View.VISIBLE
            mRootView?.findViewById<TextView>(R.id.tv_explain)?.setOnClickListener {
                explainDialog = CommonUtils.showExplainDialog(context as FragmentActivity, explainText)
            }
        } else {
            mRootView?.findViewById<TextView>(R.id.tv_explain)?.visibility = View.GONE
        }
    }

    /**
     * 加载本地学生笔记
     */
    private fun initStuAnnotation(stuAnnotation: String?) {
        // Strokes are restored immediately. Sizing waits 50 ms so that errorQuestionView has
        // rendered its content before it is measured.
        val getWHMap = HandWritingViewHelper.getWidthAndHeight(stuAnnotation)
        val strokeHeight = getWHMap?.get("height")
        errorQuestionView?.postDelayed({
            // measure(0, 0) uses UNSPECIFIED specs, so measuredHeight is the view's natural
            // content height. Taking the larger of that and the laid-out height covers content
            // that is still clipped.
            errorQuestionView?.measure(0, 0)
            val measuredHeight = errorQuestionView?.measuredHeight ?: 0
            val height = errorQuestionView?.height ?: 0
            val maxHeight = measuredHeight.coerceAtLeast(height)
            // Integer level from how far the strokes overflow the view. For example, strokes 1000
            // high over a 600 view with a 200 step give level 2. Strokes shorter than the view
            // give 0, and no stroke data gives 0.
            currentLevel = (strokeHeight?.minus(maxHeight)?.div(DetailConst.ERRORBOOK_ADD_HEIGHT_SINGLE) ?: 0).coerceAtLeast(0)
            // Both views take whichever is taller, the strokes or the question. For example,
            // strokes 1000 high over a 600 view give 1000, while no stroke data keeps 600.
            val finalHeight = maxOf(strokeHeight ?: 0, maxHeight)
            val lp1 = handWritingView?.layoutParams
            lp1?.height = finalHeight
            mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.layoutParams = lp1
            mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.invalidate()
            val lp2 = errorQuestionView?.layoutParams
            lp2?.height = finalHeight
            errorQuestionView?.layoutParams = lp2
        }, 50)
        mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.restoreToImage(stuAnnotation)
        (presenter as QuestionFragmentPre).isRequesting = false
        bottomAreaFrameLayout?.visibility = View.VISIBLE
        pageStayTime = System.currentTimeMillis()
    }

    /**
     * A true first argument and the presenter's tag id list are passed straight to LabelView.
     */
    override fun setTagData(tagList: ArrayList<Int>?) {
        requireView().findViewById<LabelView>(R.id.labelView).setData(true, tagList)
    }

    /**
     * The amend text has a listener but no action. Area buttons change the handwriting height, the
     * play icon opens a micro-lecture, and the send icon opens a send dialog for the current
     * question.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_add_area -> addArea()
            R.id.iv_less_area -> lessArea()
            R.id.playLectureImg -> {
                (presenter as QuestionFragmentPre?)?.let { presenter ->
                    val topicId = presenter.curTopicId ?: return@let
                    // The lecture dialog opens only when a topic id exists and the subscription
                    // check passes.
                    if (!SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) return@let
                    val microLectureDialog =
                        MicroLectureDialogFragment.newInstance(topicId)
                    microLectureDialog.show(currAct?.supportFragmentManager)
                }
            }

            R.id.tv_bad_question_amend -> {}
            R.id.ivSendQs -> {
                val curCollectQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
                if (curCollectQuestion != null) {
                    SendQuestionDialogFragment.newInstance(curCollectQuestion)
                        .show(requireActivity().supportFragmentManager)
                }
            }
        }
    }

    /**
     * Returns the host activity only when it is a QuestionDetailActivity, and null otherwise.
     * Callers that run UI work through it silently skip that work when the host is another kind of
     * activity.
     */
    private val currAct: QuestionDetailActivity?
        get() {
            try {
                val act = activity
                if (act is QuestionDetailActivity) {
                    return act
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

    /**
     * Reads the label selection live from LabelView. It is null once the fragment's view is gone.
     */
    private val currentTagSet: ArrayList<Int>?
        get() = view?.findViewById<LabelView>(R.id.labelView)?.labelStatus

    /**
     * errorQuestionView is non-null only after initView has run, so pausing before the view exists
     * saves nothing.
     */
    override fun onFragmentPause() {
        if (errorQuestionView != null) {
            onSaveData()
        }
    }

    /**
     * Each time the page resumes, the label data is refreshed from the presenter.
     */
    override fun onFragmentResume() {
        (presenter as QuestionFragmentPre?)?.setLabelData()
    }

    /**
     * 页面离开时才记录笔记
     */
    private fun onSaveData() {
        var pageStayTimeLen: Long
        // A stay under 400 ms, or notes that were never restored (pageStayTime 0 gives 0), skips
        // saving. For example, leaving 300 ms after the restore keeps the file as it is.
        pageStayTimeLen = if (pageStayTime <= 0) 0 else System.currentTimeMillis() - pageStayTime
        if (pageStayTimeLen in 0..399) {
            LogUtils.e("错题本题目详情 第" + currAct?.curPosition + "道题目，界面切换间隔小于 400 毫秒,不保存数据")
            return
        }
        val handWritingData = mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.getStrokes(true)
        val currentTagSet = currentTagSet
        // Both change checks must run before saveString, because the stroke check compares the old
        // file content on disk with the current strokes, and saving overwrites that file.
        val isTagModify = (presenter as QuestionFragmentPre?)?.checkTagModify(currentTagSet) ?: false
        val isStrokeModify = (presenter as QuestionFragmentPre?)?.checkStrokeModify(
            FileUtils.readString(stuAnnotationPath), handWritingData
        ) ?: false
        // The returned path may differ from stuAnnotationPath. It is the one passed to the
        // presenter together with the tags and the two change flags.
        val newStuAnnotationPath = FileUtils.saveString(
            handWritingData,
            stuAnnotationPath
        )
        (presenter as QuestionFragmentPre?)?.saveInfoToLocal(newStuAnnotationPath, currentTagSet, isStrokeModify, isTagModify)
    }

    /**
     * 增加区域
     */
    private fun addArea() {
        // Three steps above the fitted height is the limit. At level 3 a toast is shown and the
        // height does not change.
        if (currentLevel == 3) {
            ToastUtils.showShort(resources.getString(R.string.not_can_add))
            return
        }
        currentLevel++
        updateHandParentHeight(handWritingView, currentLevel, true)
        // After growing, the scroll view jumps to the bottom so the new writing space is visible.
        scrollToDown()
    }

    /**
     * 设置手写view
     *
     * @param handWriting view
     */
    private fun setPaintView(handWriting: HandWritingView?) {
        // The activity owns one PaintsView toolbar. Pointing it at this page's HandWritingView
        // makes pen changes apply to the visible question, and the reset errors are only logged.
        val act = getActivity()
        if (act is QuestionDetailActivity) {
            val pView = act.paintsView
            pView?.setHandWritingView(handWriting)
            try {
                pView?.onResetDefault()
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.d("Detail", "handWriting set error--->$e")
            }
        }
    }

    /**
     * 更新手写区域高度和图片包裹区域的高度
     *
     * @param vg      手写区域
     * @param level   当前增加和减少的次数
     * @param isAdd   是否添加
     */
    private fun updateHandParentHeight(vg: ViewGroup?, level: Int, isAdd: Boolean) {
        // One ERRORBOOK_ADD_HEIGHT_SINGLE step is added to or removed from the handwriting view's
        // height. screenShotLayout is then set to the same height so the wrapper always matches
        // the notes layer.
        val lp1 = vg?.layoutParams
        val lp2 = screenShotLayout?.layoutParams
        if (isAdd) lp1?.height = lp1?.height?.plus(DetailConst.ERRORBOOK_ADD_HEIGHT_SINGLE) ?: -1 else lp1?.height =
            lp1?.height?.minus(DetailConst.ERRORBOOK_ADD_HEIGHT_SINGLE) ?: -1
        vg?.layoutParams = lp1
        // If the handwriting view has no layout params, the wrapper gets -1, which is
        // ViewGroup.LayoutParams.MATCH_PARENT.
        lp2?.height = lp1?.height ?: -1
        screenShotLayout?.layoutParams = lp2
        vg?.invalidate()
    }

    /**
     * 减少区域
     */
    private fun lessArea() {
        //如果将要减少的总高度小于学生笔记画上的高度，说明原本学生笔记已经要超过高度了所以不减少
        if (currentLevel == 0) {
            ToastUtils.showShort(resources.getString(R.string.not_can_less))
            return
        }
        // The level must be above 0, and the remaining height must still hold every stroke.
        // Otherwise shrinking is refused and the level stays as it is.
        if (!isCanLess(handWritingView)) {
            return
        }
        currentLevel--
        updateHandParentHeight(handWritingView, currentLevel, false)
        scrollToDown()
    }

    /**
     * 是否可以减少
     */
    private fun isCanLess(handWritingView: HandWritingView?): Boolean {
        // The "stroke_height" value from the current strokes is read. When it is missing, the
        // maximum stays -1 and shrinking is always allowed.
        val p = HandWritingViewHelper.getWidthAndHeight(handWritingView?.getStrokes())
        var maxHeight = -1
        if (p != null) {
            val maxheight = p["stroke_height"]
            if (maxheight != null) {
                maxHeight = maxheight
            }
        }
        // Compares the stroke extent with the height after one step is removed. For example, with
        // a view of 800 and a step of 200, strokes reaching 650 exceed 600, so the shrink is
        // refused with a toast.
        val finalHeightNow = handWritingView?.height?.minus(DetailConst.ERRORBOOK_ADD_HEIGHT_SINGLE) ?: 0
        if (maxHeight > finalHeightNow) {
            ToastUtils.showShort(resources.getString(R.string.less_see_no_stroke))
            return false
        }
        return true
    }

    /**
     * scrollView 往下滑
     */
    private fun scrollToDown() {
        // Posting waits until the new layout height has been applied, so fullScroll reaches the
        // real bottom.
        errorScrollView?.post { errorScrollView?.fullScroll(ScrollView.FOCUS_DOWN) }
    }

    /**
     * Shows the title bar with a 1-based number built from realIndex, plus the type name. The
     * lecture icon is shown only when a micro-lecture exists.
     */
    override fun initTitle(typeName: String, isHaveMicro: Boolean, realIndex: Int) {
        val layout = mRootView?.findViewById<LinearLayout>(R.id.titleLayout)
        layout?.visibility = View.VISIBLE
        mRootView?.findViewById<TextView>(R.id.errorQuestionNum)?.text = "第${realIndex + 1}题"
        mRootView?.findViewById<ErrorTextView>(R.id.errorQuestionTitle)?.text = typeName
        playImg?.visibility = if (!isHaveMicro) View.GONE else View.VISIBLE
    }

    /**
     * Knowledge tags hide the flow view when the list is null or empty. The adapter is created
     * once and refilled on later calls.
     */
    override fun initKnowledge(list: MutableList<StudentTagBean>?) {
        if (list == null || list.isEmpty()) {
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.visibility = View.GONE
        } else {
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.visibility = View.VISIBLE
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter()
            }
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.setAdapter(mTagAdapter)
            mTagAdapter?.clearAndAddAll(list)
        }
        (presenter as QuestionFragmentPre?)?.updateWrongReasonList()
    }

    /**
     * The split line between knowledge tags and wrong reasons is shown only when both sections are
     * visible. An empty reason list hides the reason chips.
     */
    override fun initWrongReason(list: MutableList<FlexItem>) {
        if (list.isEmpty()) {
            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.visibility = View.GONE
        } else {
            if (mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.visibility == View.VISIBLE) {
                mRootView?.findViewById<View>(R.id.view_detail_split)?.visibility = View.VISIBLE
            } else {
                mRootView?.findViewById<View>(R.id.view_detail_split)?.visibility = View.GONE
            }
            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.visibility = View.VISIBLE
            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.update(list)
        }
    }

    /**
     * The loading frame's parent is cast to ViewGroup without a null check, so this needs the view
     * to be initialised. Any previous helper is dismissed first, so only one overlay stays
     * attached.
     */
    private fun attachToView() {
        val viewGroup = loadingFrameLayout?.getParent() as ViewGroup
        mProgressLoadingViewHelper?.dismiss()
        mProgressLoadingViewHelper = null
        mProgressLoadingViewHelper = ProgressLoadingViewHelper.attachToView(viewGroup)
    }

    /**
     * Only the first text argument is read, so callers must pass at least one. Nothing is shown
     * while the activity is finishing, and the overlay is attached again if it was released.
     */
    override fun showProgress(vararg progressText: String) {
        val activity = getActivity()
        if (activity != null && activity.isFinishing) {
            return
        }
        getActivity()?.runOnUiThread {
            if (mProgressLoadingViewHelper == null) {
                attachToView()
            }
            mProgressLoadingViewHelper!!.setProgressText(progressText[0]).setFillScreen(true).show()
            updateLoading()
        }
    }

    /**
     * The overlay is dismissed only if it exists. The top bar is then synced with the request
     * flag, and nothing happens once the activity is finishing or has detached.
     */
    override fun hideProgress() {
        val activity = getActivity()
        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
            activity.runOnUiThread {
                mProgressLoadingViewHelper?.let {
                    mProgressLoadingViewHelper?.dismiss()
                    updateLoading()
                }
            }
        }
    }

    /**
     * The thin top loading bar mirrors the presenter's isRequesting flag and is hidden when there
     * is no presenter.
     */
    override fun updateLoading() {
        if ((presenter as QuestionFragmentPre?)?.isRequesting == true) {
            topLoadingFrameLayout?.visibility = View.VISIBLE
        } else {
            topLoadingFrameLayout?.visibility = View.GONE
        }
    }

    /**
     * One dialog instance is reused between calls. Submitted tags go to the presenter, and
     * onUpdateQuestionLablesSuccess closes the dialog after the update.
     */
    override fun showTagDialogImpl(subjectId: Int, cacheTagBean: CacheTagBean) {
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        val manager = activity?.supportFragmentManager ?: return
        tagDialogFragment?.setShowSubject(false)
        tagDialogFragment?.setSubjectId(subjectId)?.setCacheTagBean(cacheTagBean)
        tagDialogFragment?.show(manager)
        tagDialogFragment?.setShowAddReview(false)
        tagDialogFragment?.setSubmitCallBack { (presenter as QuestionFragmentPre).updateQuestionLables(it) }
    }

    /**
     * A null or empty catalogue text hides the whole catalogue row instead of showing a blank
     * label.
     */
    override fun setShowCatalogueContent(text: String?) {
        if (text.isNullOrEmpty()) {
            llCatalogue?.gone()
            return
        } else {
            llCatalogue?.show()
        }
        tvCatalogue?.text = text
    }

    /**
     * All AdditionActivity launches go through register, so their results reach the callback
     * below.
     */
    override fun goAddition(intent: Intent) {
        register.launch(intent)
    }

    override fun getBundleData() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_question_detail
    }

    /**
     * Only the first answer URL is loaded into the image. An empty or null list hides the image.
     */
    override fun loadStuAnswer(stuAnswerBean: StuAnswerBean) {
        if (stuAnswerBean.answerUrlList.isNullOrEmpty()) {
            ivStuAnswer?.visibility = View.GONE
        } else { //加载图片
            ivStuAnswer?.visibility = View.VISIBLE
            PicUtils.loadImageFile(requireContext(), stuAnswerBean.answerUrlList?.get(0)!!, ivStuAnswer!!)
        }
    }

    override fun onUpdateQuestionLablesSuccess() {
        hideDefaultProgress()
        tagDialogFragment?.dismiss()
    }

    /**
     * These three calls forward to the host activity and do nothing under any other host.
     */
    override fun showDefaultProgress() {
        (activity as? QuestionDetailActivity)?.showProgress()
    }

    override fun hideDefaultProgress() {
        (activity as? QuestionDetailActivity)?.hideProgress()
    }

    override fun httpFailed(bean: RequestFailBean?) {
        (activity as? QuestionDetailActivity)?.httpFailed(bean)
    }

    override fun onDestroy() {
        super.onDestroy()
        isLazyded = false
        isPrepare = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registered as a property initialiser, so it runs during fragment construction, before the
     * fragment is created, as the Activity Result API requires. RESULT_OK lets the presenter close
     * its dialog and broadcasts a ChooseTextbookEvent.
     */
    val register: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            (presenter as QuestionFragmentPre).dialogDismiss()
            EventBus.getDefault().post(ChooseTextbookEvent(true))
        }
    }

    companion object {
        /**
         * 新建详情Fragment
         *
         * @param topicBean 题目详情实体
         */
        fun newInstance(topicBean: QuestionDetailData): DetailFragment {
            val args = Bundle()
            args.putSerializable("detail_fragment_topic_id", topicBean)
            val fragment = DetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
