/*
 * Lets a student redo wrong questions passed in the intent, one question at a time. initView reads
 * the extras and wires up the pen bar and buttons, then loadQuestions fetches question contents in
 * two rounds and buildPages makes one Page per entry whose content is cached. show(index) rebuilds
 * the question view and, for a composite question, a pager of sub-question views that share the
 * pen view. submit copies answers from those views into the questions, checks every part is
 * answered, uploads any handwriting files and posts the request. onSubmitted then records the
 * result on the Page and redraws it with answers shown. pages and current are the shared state,
 * and because each Page keeps its own result, a page stays submitted when the student returns to
 * it.
 */
package com.xh.gqstu.redoquestion

import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.paints.paintview.PaintsView
import com.xh.android.base.BaseActivity
import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.adapter.SonQuestionPagerAdapter
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.redoquestion.bean.StudentQuestionBean
import com.xh.gqstu.redoquestion.utils.DoQuestionUtils
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity
import com.zhitongyunle.xh_handwriting.HandWritingView

/**
 * Redo of wrong questions: the questions of KEY_QUESTION_LIST one at a time (sub-questions in a
 * pager), answered on the question views with the pen bar; an answered question is submitted and
 * then shown with its answers and the objective score.
 */
class ReDoQuestionActivity : BaseActivity() {

    /** One question to redo: its content and the renderable question(s) the student answers. */
    private class Page(val redo: ReDoQuestionBean, val bean: QuestionBean, val parent: QTQuestion, val sons: List<QTQuestion>) {
        /**
         * Set only after the server accepts the answer. It hides the inputs and disables submit
         * for this page.
         */
        var submitted = false
        /**
         * Written by onSubmitted and shown under the question.
         */
        var resultText: String? = null

        /** The questions that take answers: the sub-questions of a composite question, else itself. */
        val answerable: List<QTQuestion>
            get() = if (sons.isEmpty()) listOf(parent) else sons
    }

    /** Body of the redo submission. */
    private class RedoSubmitRequest(
        val subjectId: Int,
        val exerciseId: Long?,
        val questionId: String?,
        val parentQuestionId: String?,
        val scene: Int,
        val localId: String,
        val studentQuestionList: List<StudentQuestionBean>
    )

    /**
     * Only entries with a non-empty questionId are kept.
     */
    private var redoList: List<ReDoQuestionBean> = emptyList()
    private val pages = ArrayList<Page>()
    /**
     * Before the pages are built this holds the intent's index into redoList; loadQuestions turns
     * it into an index into pages.
     */
    private var current = 0
    private var subjectId = 0
    /**
     * -1 means no exercise, and post then sends null.
     */
    private var exerciseId = -1L
    /**
     * Sent as the parent id when an entry has none of its own.
     */
    private var sourceQuestionId: String? = null
    private lateinit var paintsView: PaintsView

    override fun getLayoutResId(): Int = R.layout.activity_redo_question

    override fun initPresenter(): BasePresenter<*>? = null

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        title = "错题重做"
        // A missing extra, or one of another type, gives an empty list, which ends the screen
        // below.
        redoList = (intent.getSerializableExtra("KEY_QUESTION_LIST") as? ArrayList<ReDoQuestionBean>).orEmpty()
            .filter { !it.questionId.isNullOrEmpty() }
        current = intent.getIntExtra("KEY_QUESTION_INDEX", 0)
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        exerciseId = intent.getLongExtra("KEY_EXERCISE_ID", -1)
        sourceQuestionId = intent.getStringExtra("KEY_QUESTION_ID")
        // When false, both the previous and next buttons are hidden.
        val showNext = intent.getBooleanExtra("KEY_SHOW_NEXT", true)
        paintsView = findViewById(R.id.redo_paints_view)
        paintsView.setParmas(MmkvUtils.getStudentColor(R.color.color_fa9d00), MmkvUtils.getStudentThickness(R.dimen.dp2_5))
        findViewById<View>(R.id.tv_redo_pre).visibility = if (showNext) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_redo_next).visibility = if (showNext) View.VISIBLE else View.GONE
        // Out-of-range indexes are rejected inside show, which shows a toast.
        findViewById<View>(R.id.tv_redo_pre).setOnClickListener { show(current - 1) }
        findViewById<View>(R.id.tv_redo_next).setOnClickListener { show(current + 1) }
        findViewById<View>(R.id.tv_redo_submit).setOnClickListener { submit() }
        // The listeners are set before this check, but an empty list closes the screen before any
        // load.
        if (redoList.isEmpty()) {
            showToast("没有可以重做的题目")
            finish()
            return
        }
        loadQuestions()
    }

    /** Fetches the contents of the questions, then of their sub-questions, and builds the pages. */
    private fun loadQuestions() {
        showProgress()
        // The first round covers each redo question plus the sub-questions the caller listed.
        val ids = redoList.map { it.questionId } + redoList.flatMap { it.sonQuestionData.orEmpty() }.map { it.questionId }
        fetch(ids) {
            // The second round covers sub-question ids found in the now-cached parent contents,
            // split on commas, trimmed, with empty ones dropped.
            val sonIds = QuestionContentHelper.queryQuestionContentByIds(redoList.map { it.questionId }).orEmpty()
                .flatMap { it.sonQuestionIds?.split(",").orEmpty() }.map { it.trim() }.filter { it.isNotEmpty() }
            fetch(sonIds) {
                hideProgress()
                buildPages()
                if (pages.isEmpty()) {
                    showToast("题目数据获取失败")
                    finish()
                } else {
                    // The intent's index points into redoList, while pages skips entries without
                    // content, so the entry is matched by identity. For example, with [A, B, C], B
                    // missing and index 2, pages is [A, C] and C opens at 1. No match, or an index
                    // out of range, opens page 0.
                    show(redoList.getOrNull(current)?.let { wanted -> pages.indexOfFirst { it.redo === wanted } }?.coerceAtLeast(0) ?: 0)
                }
            }
        }
    }

    /**
     * Duplicate ids are removed. On failure progress is hidden and the error shown, and then never
     * runs, so no pages are built.
     */
    private fun fetch(ids: List<String>, then: () -> Unit) {
        QuestionManager.getInstance().getQuestionContent(ids.distinct(), object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                then()
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                hideProgress()
                if (customError.isNullOrEmpty()) httpFailed(failBean) else showToast(customError)
            }
        })
    }

    private fun buildPages() {
        pages.clear()
        for (redo in redoList) {
            // Entries whose content is not cached are skipped.
            val content = QuestionContentHelper.queryQuestionContentByIds(listOf(redo.questionId))?.firstOrNull() ?: continue
            val bean = QuestionBean()
            QuestionUtils.toQuestionBean(content, bean)
            bean.scene = redo.scene
            bean.index = redo.questionIndex
            // Sub-questions given by the caller come first, else those of the content.
            val given = redo.sonQuestionData.orEmpty().map { it.questionId }
            // The caller's sub-question ids replace those of the content, joined with commas.
            if (given.isNotEmpty()) bean.sonQuestionIds = given.joinToString(",")
            // The sub-questions are built without any stored answer.
            val sons = QuestionUtils.buildSonQuestionList(bean, null)
            val parent = QuestionUtils.getQtQuestion(bean, ArrayList())
            (sons + parent).forEach { it.setShowAnswer(false) }
            pages.add(Page(redo, bean, parent, sons))
        }
    }

    /**
     * Beyond either end, a toast is shown and current stays as it was.
     */
    private fun show(index: Int) {
        if (index < 0) {
            showToast("已经是第一题了")
            return
        }
        if (index >= pages.size) {
            showToast("已经是最后一题了")
            return
        }
        current = index
        val page = pages[index]
        // Shows the entry's questionIndex, then this page's position out of the total.
        findViewById<TextView>(R.id.tv_redo_index).text = "第${page.redo.questionIndex}题（${index + 1}/${pages.size}）"
        val container = findViewById<FrameLayout>(R.id.fl_redo_question)
        // A fresh question layout is inflated on every call.
        container.removeAllViews()
        val questionPage = layoutInflater.inflate(R.layout.view_son_question, container, false)
        container.addView(questionPage)
        val questionView = questionPage.findViewById<QTQuestionView>(R.id.qt_son_question_view)
        // If setQuestion throws, the error is printed and the rest of the page is still set up.
        try {
            questionView.setQuestion(page.parent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A composite question is answered on its sub-questions.
        showInputs(questionView, page.sons.isEmpty() && !page.submitted)
        // The pen view is bound to the new parent view and reset.
        paintsView.setQTViews(questionView)
        paintsView.onResetDefault()
        val pager = findViewById<ViewPager>(R.id.vp_redo_son_question)
        if (page.sons.isEmpty()) {
            pager.visibility = View.GONE
            // A simple question has no pager, so its old adapter is dropped.
            pager.adapter = null
        } else {
            pager.visibility = View.VISIBLE
            // Every sub-question page stays alive, so that no answer is lost before submitting.
            pager.offscreenPageLimit = page.sons.size
            pager.adapter = SonQuestionPagerAdapter(page.sons, paintsView)
            // The sub-question views exist only after the pager lays them out, so hiding their
            // inputs is posted to run afterwards.
            if (page.submitted) pager.post { sonViews(pager).forEach { showInputs(it, false) } }
        }
        showResult(page)
    }

    private fun showResult(page: Page) {
        findViewById<TextView>(R.id.tv_redo_result).run {
            visibility = if (page.submitted) View.VISIBLE else View.GONE
            text = page.resultText
        }
        // Submit is disabled once this page has been submitted.
        findViewById<View>(R.id.tv_redo_submit).isEnabled = !page.submitted
    }

    private fun showInputs(questionView: QTQuestionView, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        // A view may lack some of these ids; those are skipped.
        listOf(R.id.et_redo_answer, R.id.tv_redo_pad_hint, R.id.hw_redo_answer).forEach {
            questionView.findViewById<View>(it)?.visibility = visibility
        }
    }

    /** The question views of the live sub-question pages. */
    private fun sonViews(pager: ViewPager): List<QTQuestionView> = (0 until pager.childCount)
        .mapNotNull { pager.getChildAt(it).findViewById<QTQuestionView>(R.id.qt_son_question_view) }

    /**
     * Puts the student's answer on the question: the typed text, else the writing (kept in a
     * handwriting file). A typed answer to an objective question is marked against its answer.
     */
    private fun collectAnswer(questionView: QTQuestionView) {
        // Typed text wins. Handwriting counts only if its strokes changed, and it is then saved to
        // a file whose path becomes the reply. With no reply the result is cleared, so the finish
        // check sees the question as unanswered.
        val question = questionView.question ?: return
        val entity = question.getQTQuestionEntity() ?: return
        val text = questionView.findViewById<EditText>(R.id.et_redo_answer)?.text?.toString()?.trim().orEmpty()
        val pad = questionView.findViewById<HandWritingView>(R.id.hw_redo_answer)
        val reply = when {
            text.isNotEmpty() -> text
            pad != null && pad.isStrokeChange -> FileUtils.writeHandWrite2File(pad.getStrokes(true))
            else -> null
        }
        if (reply == null) {
            entity.setResultDataSparse(null)
            return
        }
        val result = QTResultEntity()
        result.index = 0
        result.stuReply = reply
        // 1 marks a typed reply and 2 a handwritten one.
        result.inputType = if (text.isNotEmpty()) 1 else 2
        val content = entity.getQuestionContent()
        // Marking happens only for typed answers to question types that isNotNeedProofread
        // accepts. Both sides are compared after plain(); for example "<p>A&nbsp;</p>" and a typed
        // "a " both become "A", which gives 1 for right, otherwise 2.
        if (text.isNotEmpty() && content != null && DoQuestionUtils.isNotNeedProofread(content.questionSystemType)) {
            val right: Byte = if (plain(text) == plain(content.answerContent)) 1 else 2
            result.proofreadResult = right
            result.sectionIndex = 0
            result.sectionProofreadResult = right
            result.showProofreadRed = true
        }
        entity.setResultDataSparse(SparseArray<QTResultEntity>().apply { put(0, result) })
    }

    /** Text without markup, spaces and case, for comparing answers. */
    private fun plain(html: String?): String =
        (html ?: "").replace(Regex("<[^>]*>"), "").replace("&nbsp;", "").replace(Regex("\\s"), "").uppercase()

    /** Submits the current question once every part is answered. */
    private fun submit() {
        // Nothing happens with no current page or one already submitted.
        val page = pages.getOrNull(current) ?: return
        if (page.submitted) return
        // A simple question is read from the container's view, and a composite one from every
        // sub-question page.
        val questionViews = if (page.sons.isEmpty()) {
            listOf(findViewById<FrameLayout>(R.id.fl_redo_question).findViewById<QTQuestionView>(R.id.qt_son_question_view))
        } else {
            sonViews(findViewById(R.id.vp_redo_son_question))
        }
        questionViews.forEach { collectAnswer(it) }
        // Simple and composite questions each use their own finish check.
        val finished = if (page.sons.isEmpty()) DoQuestionUtils.judgeDoingProblemFinish(page.parent)
        else DoQuestionUtils.judgeDoingProblemFinishForComplex(page.sons)
        if (!finished) {
            showToast("请完成作答后再提交")
            return
        }
        // One answer record is made per answerable question, in that list's order.
        val answers = page.answerable.map { question ->
            StudentQuestionBean().also { DoQuestionUtils.storeStudentQuestionBean(it, question) }
        }
        showProgress()
        // Local files are uploaded in one batch first, and the paths in the answers are then
        // replaced by the returned URLs. With no files the answers are posted directly.
        val paths = DoQuestionUtils.needUploadPaths(answers)
        if (paths.isEmpty()) {
            post(page, answers)
            return
        }
        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(paths, object : AbstractOnApiListener<Map<String, String>>() {
            override fun onSuccess(data: Map<String, String>?) {
                post(page, DoQuestionUtils.convertPathsToUrls(answers, data.orEmpty()))
            }

            override fun onError(bean: RequestFailBean?) {
                hideProgress()
                httpFailed(bean)
            }
        })
    }

    private fun post(page: Page, answers: List<StudentQuestionBean>) {
        // An exerciseId of -1 is sent as null. An entry without a parent id falls back to
        // KEY_QUESTION_ID.
        val request = RedoSubmitRequest(subjectId, exerciseId.takeIf { it != -1L }, page.redo.questionId,
            page.redo.parentQuestionId ?: sourceQuestionId, page.redo.scene, DoQuestionUtils.getLocalId(), answers)
        // The user id is filled into the submit URL template.
        val url = String.format(NetworkConstant.URL_RE_DO_QUESTION_SUBMIT, UserManager.getInstance().userId)
        BaseBrushApiImpl().postRequest("SA101018", url, request, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                hideProgress()
                onSubmitted(page)
            }

            override fun onError(bean: RequestFailBean?) {
                hideProgress()
                httpFailed(bean)
            }
        })
    }

    /** Shows the answers and the score of the objective questions. */
    private fun onSubmitted(page: Page) {
        // Accuracy is computed over the answerable questions. The percentage text appears only
        // when at least one of them is objective.
        page.submitted = true
        val result = DoQuestionUtils.calculateAccuracy(false, page.answerable)
        page.resultText = if (result.notNeedProofreadCount > 0) {
            "已提交，客观题正确率 ${DoQuestionUtils.formatAccuracy(result.notNeedProofreadRightCount, result.notNeedProofreadCount)}%"
        } else {
            "已提交"
        }
        (page.sons + page.parent).forEach { it.setShowAnswer(true) }
        // Redrawing the page at current rebuilds the views, so the shown answers, hidden inputs
        // and result take effect.
        show(current)
    }
}
