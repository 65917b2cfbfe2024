/*
 * Loads one collected question for a detail page and keeps the student's notes, marks, mastery and
 * wrong reasons for it. setArgs must run first. loadData then makes sure the question's content is
 * cached, reads the sub-question ids from it and makes sure those are cached too. bindQuestion
 * then reads the collected question from the local store, resolves the notes file and pushes
 * everything to the view. The mark and tag methods work on curCollectQuestion, which bindQuestion
 * sets, and they return early until it is set. curTagSet holds the marks last shown or saved, and
 * it is the baseline that checkTagModify compares against and that saveInfoToLocal replaces.
 */
package com.xh.gqstu.questiondetail.presenter.impl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base1.BaseRxPresenter
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.databaseapi.table.bean.StuAnswerBean
import com.xh.common.databaseapi.table.bean.WrongLabelDto
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.FileUtils
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.collectedquestions.const_.CollectWrongQuestionConst
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.questiondetail.model.impl.QuestionFragmentModel
import com.xh.gqstu.questiondetail.ui.IDetailFragmentView
import com.xh.gqstu.questiondetail.utils.DetailDbUtils
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import org.greenrobot.eventbus.EventBus
import java.io.File

/** One page of the question detail: loads the collected question and keeps its notes, marks and tags. */
class QuestionFragmentPre : BaseRxPresenter<IDetailFragmentView>() {
    /**
     * Sends the new category, mastery and wrong reasons to the server and writes the collected
     * question back to the local store.
     */
    private val model = QuestionFragmentModel()
    /**
     * Filled by setArgs. While it is null, loadData and bindQuestion do nothing.
     */
    private var detailData: QuestionDetailData? = null
    /**
     * Only tags inside MARKS are kept here. It stays null until setLabelData runs, and
     * checkTagModify treats null as no marks.
     */
    private var curTagSet: ArrayList<Int>? = null
    /**
     * Holds the last dialog opened by showAddition, so that dialogDismiss can close it. Each call
     * replaces it, so only the newest dialog is reachable.
     */
    private var dialog: Dialog? = null

    /** The collected question of this page, once loaded. */
    var curCollectQuestion: CollectQuestion? = null

    /** Id of the question shown, once loaded. */
    var curShowTopicId: String? = null

    /**
     * Taken from the page arguments, or 0 when none were given. bindQuestion passes it to
     * DetailDbUtils.getQuestionById.
     */
    var subjectId: Int = 0

    /** True while the page's data is loading. */
    @Volatile
    var isRequesting = false

    /** Id of this page's question. */
    val curTopicId: String?
        get() = detailData?.questionId

    /**
     * A missing value, or one of another type, leaves detailData null and subjectId 0, and
     * loadData then returns at once.
     */
    fun setArgs(args: Bundle) {
        detailData = args.getSerializable("detail_fragment_topic_id") as? QuestionDetailData
        subjectId = detailData?.subjectId ?: 0
    }

    /** Loads the question's content (from the server when it is not cached) and shows the page. */
    fun loadData() {
        // With no question id nothing loads, and isRequesting stays false.
        val questionId = detailData?.questionId ?: return
        // updateLoading is called after each change of isRequesting, here and on every path that
        // ends the load.
        isRequesting = true
        mView?.updateLoading()
        // There are two stages because the sub-question ids are only known once the parent's
        // content is in the cache.
        ensureContents(listOf(questionId)) {
            // sonQuestionIds is comma-separated; for example "12, 13," gives ["12", "13"]. A
            // parent with no content or no sons gives an empty list, and ensureContents then runs
            // bindQuestion at once.
            val sonIds = QuestionContentHelper.queryQuestionContentByIds(listOf(questionId))?.firstOrNull()
                ?.sonQuestionIds?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            ensureContents(sonIds) { bindQuestion(questionId, sonIds) }
        }
    }

    /** Runs then once the contents of ids are cached, fetching the missing ones first. */
    private fun ensureContents(ids: List<String>, then: () -> Unit) {
        // Only ids absent from the local store are fetched; for example ids [a, b] with a cached
        // fetches [b]. An empty list, or a fully cached one, runs then immediately. On success
        // then runs without checking the cache again.
        val cached = QuestionContentHelper.queryQuestionContentByIds(ids).orEmpty().map { it.questionId }
        val missing = ids.filter { it !in cached }
        if (missing.isEmpty()) {
            then()
            return
        }
        QuestionManager.getInstance().getQuestionContent(missing, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                then()
            }

            // A failed fetch ends the loading and never runs then. A custom message is shown as a
            // toast, and otherwise the view gets the request failure.
            override fun onError(failBean: RequestFailBean?, customError: String?) {
                isRequesting = false
                mView?.updateLoading()
                if (customError.isNullOrEmpty()) mView?.httpFailed(failBean) else ToastUtils.showShort(customError)
            }
        })
    }

    /**
     * Both the collected question and its converted bean are needed. If either is null, the load
     * ends with a toast and nothing is shown.
     */
    private fun bindQuestion(questionId: String, sonIds: List<String>) {
        val data = detailData ?: return
        val question = DetailDbUtils.getQuestionById(subjectId, questionId)
        val parent = question?.let { CollectedQuestionUtils.toQuestionBean(it) }
        if (question == null || parent == null) {
            isRequesting = false
            mView?.updateLoading()
            ToastUtils.showShort("题目数据不存在")
            return
        }
        curCollectQuestion = question
        curShowTopicId = questionId
        // showAnswer is the opposite of closeAnswer. It is applied to every renderable question,
        // to setData and to the explanation.
        val showAnswer = !data.closeAnswer
        val qtQuestions = DetailQuestionUtils.getQTQuestionList(question)
        qtQuestions.forEach { it.setShowAnswer(showAnswer) }
        // Maps each sub-question id to its type name, using "" when the dictionary has no entry
        // for it.
        val userTypeMap = HashMap<String, String>()
        QuestionContentHelper.queryQuestionContentByIds(sonIds).orEmpty().forEach {
            userTypeMap[it.questionId] = DictionaryHelper.queryUserType(it.questionUserType)?.name ?: ""
        }
        val typeName = DictionaryHelper.queryUserType(parent.questionUserType)?.name ?: ""
        // Every view call sits inside the callback, so when the notes must be downloaded the page
        // fills in only after the download ends. Until then isRequesting stays true.
        resolveAnnotation(question.answerDto) { annotationPath ->
            mView?.initTitle(typeName, data.hasMicroLecture, data.realIndex)
            mView?.setData(qtQuestions, annotationPath, question.scene, userTypeMap, showAnswer, data.realIndex)
            mView?.setExplainText(parent.explainContent ?: "", showAnswer)
            mView?.initKnowledge(parent.tagRelationBeans?.toMutableList())
            mView?.setShowCatalogueContent(TextbookCatalogHelper.getTextbookAndCatalogText(question.subjectId,
                question.grade, question.textBookVersion, question.catalogName))
            mView?.loadStuAnswer(StuAnswerBean().also {
                it.questionId = questionId
                it.answerUrlList = answerPictures(question.answerDto)
            })
            // This also sets curTagSet, so later edits are compared against the marks as loaded.
            setLabelData()
            isRequesting = false
            mView?.updateLoading()
        }
    }

    /** The local file of the student's notes: the saved one, else the uploaded one downloaded. */
    private fun resolveAnnotation(answerDto: AnswerDtoBean?, then: (String?) -> Unit) {
        // A saved path wins, but only if it names an existing file. Otherwise a URL is downloaded
        // and its local path is passed on, with null on a download error. With neither, the result
        // is null. The progress callbacks do nothing.
        val local = answerDto?.annotationContent
        val url = answerDto?.annotationUrl
        when {
            !local.isNullOrEmpty() && File(local).isFile -> then(local)
            FileUtils.checkIsUrl(url) -> ResourceDownloadManager().downloadAnswerFiles(listOf(url),
                object : ResourceDownloadManager.ResourceDownloadListener {
                    override fun showProgress(vararg args: String?) {}
                    override fun hideProgress() {}
                    override fun onSuccess(path: String?) = then(path)
                    override fun onError(e: Throwable?) = then(null)
                })
            else -> then(null)
        }
    }

    /** Pictures of a cloud-homework answer, the corrected one first. */
    private fun answerPictures(answerDto: AnswerDtoBean?): List<String> {
        // Pictures appear only for answers that parseWithYunzuoyeMode accepts. correctedUrl comes
        // before childrenUrl, and each is kept only if it passes checkIsUrl; for example a null
        // corrected URL and a valid children URL give [children].
        if (!CollectedQuestionUtils.parseWithYunzuoyeMode(answerDto)) return emptyList()
        return listOf(answerDto?.correctedUrl, answerDto?.childrenUrl).filter { FileUtils.checkIsUrl(it) }.map { it!! }
    }

    /** Shows the question's marks (star, pin ...). */
    fun setLabelData() {
        val question = curCollectQuestion ?: return
        // Tags outside MARKS are dropped. The view receives a copy, so changes made there do not
        // alter curTagSet.
        curTagSet = ArrayList(question.tagList.orEmpty().filter { it in MARKS })
        mView?.setTagData(ArrayList(curTagSet!!))
    }

    /** Shows the mastery and the wrong reasons as chips. */
    fun updateWrongReasonList() {
        val question = curCollectQuestion ?: return
        val items = ArrayList<FlexItem>()
        // A mastery of 1 to 4 becomes a chip keyed by its number. Wrong-reason chips have no key.
        // With no chips a single EMPTY item is shown; otherwise an END item ">" closes the row.
        if (question.masteryId in 1..4) items.add(FlexItem(question.masteryId.toString(), CommonUtils.formatMastery(question.masteryId)))
        question.wrongLabelList.orEmpty().forEach { items.add(FlexItem(null, it.label)) }
        if (items.isEmpty()) items.add(FlexItem(FlexItem.EMPTY)) else items.add(FlexItem(FlexItem.END, ">"))
        mView?.initWrongReason(items)
    }

    /** Opens the tag dialog with the question's category, mastery and wrong reasons. */
    fun initTagDialog() {
        val question = curCollectQuestion ?: return
        val bean = CacheTagBean()
        bean.subjectId = question.subjectId
        bean.mastery = question.masteryId
        // Only the first category is offered. A wrong label with a null text becomes "".
        bean.sortId = question.categoryIdList?.firstOrNull()
        bean.wrongReasonList = question.wrongLabelList.orEmpty().map { it.label ?: "" }.toMutableList()
        mView?.showTagDialogImpl(question.subjectId, bean)
    }

    /** Sends the new category, mastery and wrong reasons, then stores them locally. */
    fun updateQuestionLables(tags: CacheTagBean) {
        // The local question changes only after the server accepts the update. An empty sortId
        // keeps the old category. A numeric reply becomes updateTime. The saved question is
        // announced by an event carrying its id.
        val question = curCollectQuestion ?: return
        mView?.showDefaultProgress()
        model.updateCategoryType(question.subjectId, mutableListOf(question.questionId), tags, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                question.masteryId = tags.mastery
                question.wrongLabelList = tags.wrongReasonList.orEmpty().map { WrongLabelDto(it) }
                if (!tags.sortId.isNullOrEmpty()) question.categoryIdList = listOf(tags.sortId)
                data?.toLongOrNull()?.let { question.updateTime = it }
                model.updateCollectQuestion(question)
                mView?.onUpdateQuestionLablesSuccess()
                updateWrongReasonList()
                EventBus.getDefault().post(EventMsg(CollectWrongQuestionConst.EVENT_ACTION_QUESTION_CHANGED, arrayListOf(question.questionId)))
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideDefaultProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * TextUtils.equals treats two nulls as equal, so null against null is no change, while null
     * against "" counts as one.
     */
    fun checkStrokeModify(originStroke: String?, newStuStroke: String?): Boolean = !TextUtils.equals(newStuStroke, originStroke)

    /** Whether the marks differ from the loaded ones, order aside. */
    fun checkTagModify(newTagSet: ArrayList<Int>?): Boolean =
        newTagSet.orEmpty().toSet() != curTagSet.orEmpty().toSet()

    /**
     * Stores changed notes (the file at newStuAnnotationPath) and marks on the question and flags it
     * for upload, which the detail screen does when it pauses.
     */
    fun saveInfoToLocal(newStuAnnotationPath: String?, tagSet: ArrayList<Int>?, annotationChange: Boolean, tagSetChange: Boolean) {
        // Nothing is written unless the notes or the marks changed.
        val question = curCollectQuestion ?: return
        if (!annotationChange && !tagSetChange) return
        // The notes path is replaced only when it is not null. An answerDto is created when the
        // question has none.
        if (annotationChange && newStuAnnotationPath != null) {
            val answerDto = question.answerDto ?: AnswerDtoBean()
            answerDto.annotationContent = newStuAnnotationPath
            question.answerDto = answerDto
        }
        if (tagSetChange) {
            // Other tags (such as question-pack tags) are kept.
            question.tagList = question.tagList.orEmpty().filter { it !in MARKS } + tagSet.orEmpty()
            // The saved marks become the new baseline, so a second save of the same marks is seen
            // as unchanged.
            curTagSet = tagSet
        }
        // The upload flag is set whichever of the two parts changed.
        question.uploadState = 1
        model.updateCollectQuestion(question)
    }

    /** Shows a saved answer or experience note, with an entry to edit it. */
    fun showAddition(activity: Activity, noteFile: String?, text: String?, url: String?, question: CollectQuestion, type: Int) {
        // Each call builds a new full-screen dialog.
        val dialog = Dialog(activity, R.style.FullScreen_transparent)
        this.dialog = dialog
        dialog.setContentView(R.layout.dialog_addition_show)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tv_edit).shakeClickNoMsg {
            val intent = Intent(activity, AdditionActivity::class.java)
            // With no note file the URL goes in the second argument; otherwise it goes in the
            // third, next to the file. For example, noteFile "a.note" and url "u" give (text,
            // null, "u", "a.note").
            val additionBean = AdditionBean(text, if (noteFile.isNullOrEmpty()) url else null,
                if (!noteFile.isNullOrEmpty()) url else null, noteFile)
            // The title is chosen by type: TYPE_ANSWER gets the answer title and every other type
            // gets the experience title.
            intent.putExtra(AdditionActivity.ADDITION_TITLE, if (type == AdditionActivity.TYPE_ANSWER) "补充答案" else "补充心得")
            intent.putExtra(AdditionActivity.ADDITION_BEAN, additionBean)
            intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
            intent.putExtra(AdditionActivity.ADDITION_TYPE, type)
            intent.putExtra(AdditionActivity.QUESTION_ID, question.questionId)
            intent.putExtra(AdditionActivity.SUBJECT_ID, question.subjectId)
            mView?.goAddition(intent)
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).shakeClickNoMsg { dialog.dismiss() }
        // An empty text hides the text view. An empty URL hides the picture; otherwise Glide loads
        // the URL into it.
        dialog.findViewById<TextView>(R.id.tv_content).run {
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.text = text
        }
        dialog.findViewById<ImageView>(R.id.iv_pic).run {
            if (url.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                Glide.with(activity).load(url).into(this)
            }
        }
        dialog.show()
    }

    fun dialogDismiss() {
        dialog?.dismiss()
    }

    /**
     * A closed range of tag values, so any value from TAG_STAR through TAG_RIGHT counts as a mark.
     */
    private companion object {
        /** The marks LabelView shows. */
        val MARKS = CollectWrongQuestionConst.TAG_STAR..CollectWrongQuestionConst.TAG_RIGHT
    }
}
