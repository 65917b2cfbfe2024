/*
 * Declares the view callbacks for one question-detail page. Through them a caller toggles
 * progress, binds the question list with its annotation path and answer visibility, fills the
 * knowledge tags, wrong-reason items, title, explanation and catalogue text, and reports request
 * failures, tag updates and reloads.
 */
package com.xh.gqstu.questiondetail.ui

import android.content.Intent

import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.table.bean.StuAnswerBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.base.IBaseView

interface IDetailFragmentView : IBaseView {

    fun showDefaultProgress()

    fun hideDefaultProgress()

    fun updateLoading()

    /**
     * The list and annotation path are nullable, so a page may be bound with no questions;
     * realIndex comes with them so one page knows its position.
     */
    fun setData(
        qtQuestions: List<QTQuestion>?,
        stuAnnotationPath: String?,
        collectVersion: Int?,
        userTypeMap: Map<String, String>,
        isShowAnswer: Boolean,
        realIndex: Int
    )

    fun initKnowledge(list: MutableList<StudentTagBean>?)

    fun initWrongReason(list: MutableList<FlexItem>)

    fun initTitle(
        typeName: String,
        isHaveMicro: Boolean,
        realIndex: Int
    )

    fun setExplainText(
        explainText: String,
        isShowExplain: Boolean
    )

    fun setShowCatalogueContent(text: String?)

    /**
     * The bean is nullable, so implementations must cope with a failure that carries no details.
     */
    fun httpFailed(bean: RequestFailBean?)

    /**
     * Takes a ready-made Intent, so the caller decides the target and the view only has to start
     * it.
     */
    fun goAddition(intent: Intent)

    fun loadStuAnswer(stuAnswerBean: StuAnswerBean)

    /**
     * The list may be null, meaning no tag ids to show.
     */
    fun setTagData(tagList: ArrayList<Int>?)

    fun onUpdateQuestionLablesSuccess()

    /**
     * 显示标签框
     */
    fun showTagDialogImpl(
        subjectId: Int,
        cacheTagBean: CacheTagBean
    )

    /**
     * 需要刷新数据
     */
    fun forceLoadData()
}
