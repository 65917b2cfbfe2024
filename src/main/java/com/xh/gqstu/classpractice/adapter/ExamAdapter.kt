/*
 * Every row hosts one ExamView bound to one ExamQuestionBean. Each holder finds the ExamView once
 * in initView, forwards the view's child clicks (view, position, value) to the adapter's
 * item-child-click path, and hands every newly bound bean to ExamView.update.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.widget.ExamView

/**
 * description 试题练习的答题细节中的试题解析用
 */
class ExamAdapter(context: Context) :
    BaseListRecyclerViewAdapter<ExamQuestionBean>(context) {

    /**
     * The position argument is not used, so every row gets the same holder type.
     */
    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<ExamQuestionBean> {
        return ExamViewHolder(context)
    }

    class ExamViewHolder(context: Context) :
        BaseRecyclerViewHolder<ExamQuestionBean>(context) {

        /**
         * This stays null until initView runs. The ?. calls make the listener setup and update do
         * nothing if item_exam_detail has no R.id.exam view.
         */
        private var examView: ExamView? = null

        override fun layoutId(): Int {
            return R.layout.item_exam_detail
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
