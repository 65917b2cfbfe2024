/*
 * Every row hosts one QuestionView bound to one ExamQuestionBean. Each holder looks the view up
 * once in initView, passes the view's child clicks (view, position, value) on to the adapter's
 * item-child-click path, and calls QuestionView.update with each bean it is bound to.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.widget.QuestionView

/**
 * description 试题练习的答题细节中的试题解析用
 */
class QuestionAdapter(context: Context) :
    BaseListRecyclerViewAdapter<ExamQuestionBean>(context) {
    /**
     * The position is ignored here, and all rows share the single holder below.
     */
    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<ExamQuestionBean> {
        return ExamViewHolder(context)
    }

    class ExamViewHolder(context: Context) :
        BaseRecyclerViewHolder<ExamQuestionBean>(context) {

        /**
         * This is null before initView. If item_question_detail lacks R.id.exam, the ?. calls turn
         * the click setup and update into no-ops.
         */
        private var examView: QuestionView? = null

        override fun layoutId(): Int {
            return R.layout.item_question_detail
        }

        override fun initView() {
            super.initView()
            examView = itemView.findViewById(R.id.exam)
            examView?.setOnChildViewClickListener { view, position, value ->
                onItemChildViewClick(view, position, value)
            }
        }

        override fun update(data: ExamQuestionBean) {
            examView?.update(data)

        }
    }
}
