/*
 * Bottom bar for a past question that adds an explanation panel and an error-report button to the
 * tag strip. Its update replaces the base update without calling it: it shows the first question's
 * explainContent when there is any, then fills the tags through this class's own adapter. Clicks
 * on the report text are forwarded through onChildViewClick with code 7.
 */
package com.xh.gqstu.questionview.question.bottom

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.paints.R
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.utils.CommonUtils
import com.xh.common.widget.FlowTagView

/**
 *   历史题目底部栏
 */
class HistoryQuestionBottom(context: Context) : BaseQuestionBottom<Any>(context) {
    private lateinit var tv_report_error: TextView
    private lateinit var ll_explain: FrameLayout
    private lateinit var flow_tag_view: FlowTagView
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null

    /**
     * Calls super first, so the base class binds its own tag view field before this class binds
     * its views.
     */
    override fun initView() {
        super.initView()
        tv_report_error = rootView.findViewById(R.id.tv_report_error)
        ll_explain = rootView.findViewById(R.id.ll_explain)
        flow_tag_view = rootView.findViewById(R.id.flow_tag_view)
    }

    override fun initListener() {
        super.initListener()
        rootView.findViewById<TextView>(com.xh.gqstu.R.id.tv_report_error).setOnClickListener {
            onChildViewClick(it, 7)
        }
    }

    override fun update(data: Any?) {
        update(data as QuestionBean)
    }

    override fun update(questionBean: QuestionBean) {
        //解析视图
        var explain = questionBean.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent?.explainContent
        // A null at any step of the chain, or an empty string, hides the panel with GONE so it
        // takes no space. Otherwise the text is written into tv_explain before the panel is made
        // visible.
        rootView.findViewById<FrameLayout>(com.xh.gqstu.R.id.ll_explain).visibility = if (explain.isNullOrEmpty()) View.GONE else {
            CommonUtils.updateExplain(context, rootView.findViewById(com.xh.gqstu.R.id.tv_explain), explain)
            View.VISIBLE
        }

        // Follows the same rule as the base bar: with no tags the strip is INVISIBLE, and the
        // single adapter kept in this class is refilled on each update.
        if (questionBean.tagRelationBeans == null || questionBean.tagRelationBeans!!.isEmpty()) {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.VISIBLE
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter<StudentTagBean>()
            }
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(questionBean.tagRelationBeans)
        }
    }

    /**
     * This layout must hold tv_report_error, ll_explain, tv_explain and flow_tag_view, since
     * initView and update look all of them up.
     */
    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.layout_history_question_bottom
    }
}
