/*
 * Renders the header of one question: update writes the question index and the type name looked up
 * through DictionaryHelper, and shows the micro-lecture icon only when the bean says one exists. A
 * tap on that icon is passed on through onChildViewClick with code 2.
 */
package com.xh.gqstu.questionview.question.head

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.xh.android.base.BaseDataFrameLayout
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.gqstu.R

import kotlinx.android.synthetic.main.view_question_header_base.view.*

/**
 * 问题头部view
 */
open class BaseQuestionHead : BaseDataFrameLayout<QuestionBean> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)

    override fun layoutId() = R.layout.view_question_header_base

    override fun initListener() {
        super.initListener()
        // 微课点击
        rootView.iv_micro_lecture.setOnClickListener {
            onChildViewClick(it, 2) }
    }

    override fun update(questionBean: QuestionBean) {
        val questionType = DictionaryHelper.queryUserType(questionBean.questionUserType).name
        // With index 3 and a type name X, the text reads "3.X".
        rootView.tv_question_type.text = "${questionBean.index}.$questionType"
        rootView.iv_micro_lecture.visibility = if(questionBean.hasMicroLecture)View.VISIBLE else View.GONE
    }
}
