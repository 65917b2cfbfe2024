/*
 * Shows the tag strip under a question: update fills a FlowTagView from the bean's
 * tagRelationBeans through a TagAdapter, or hides the strip when there are none.
 */
package com.xh.gqstu.questionview.question.bottom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.paints.R
import com.xh.android.base.BaseDataFrameLayout
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.widget.FlowTagView

/**
 *   题目底部栏
 */
open class BaseQuestionBottom<T> : BaseDataFrameLayout<Any?> {

    private lateinit var flow_tag_view: FlowTagView

    private var mTagAdapter: TagAdapter<StudentTagBean>? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun initView() {
        super.initView()
        flow_tag_view = rootView.findViewById(R.id.flow_tag_view)
    }

    override fun update(data: Any?) {
        update(data as QuestionBean)
    }

    open fun update(questionBean: QuestionBean) {
        // Uses INVISIBLE rather than GONE, so an empty strip still keeps its space in the layout.
        if (questionBean.tagRelationBeans == null || questionBean.tagRelationBeans!!.isEmpty()) {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.VISIBLE
            // The adapter is created once and reused; clearAndAddAll replaces its items on each
            // update instead of building a new adapter.
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter<StudentTagBean>()
            }
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(questionBean.tagRelationBeans)
        }
    }

    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.view_question_bottom_base
    }
}
