/*
 * Binds each QuestionBean to a LookQuestionView inside a load-more recycler adapter. Every
 * position uses the same holder type. Each holder forwards the view's child clicks to
 * onItemChildViewClick, where the activity's child-click listener picks them up.
 */
package com.xh.gqstu.questionview.look.adapter

import android.content.Context
import android.view.ViewGroup
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.bean.QuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.LookQuestionView

class LookQuestionAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<QuestionBean>(context) {

    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<QuestionBean> {
        // position is ignored, and the unchecked cast makes every row a LookQuestionViewHolder.
        return LookQuestionViewHolder(context, parent) as BaseRecyclerViewHolder<QuestionBean>
    }

    inner class LookQuestionViewHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<QuestionBean>(context, parent) {

        override fun layoutId(): Int {
            return R.layout.item_look_question
        }

        override fun initListener() {
            super.initListener()
            val holder = this
            // The position value reported by LookQuestionView is forwarded unchanged, and the
            // third lambda argument is dropped.
            itemView.findViewById<LookQuestionView>(R.id.qt_question_view).setOnChildViewClickListener { view, position, any ->
                holder.onItemChildViewClick(view, position)
            }
        }

        override fun update(questionBean : QuestionBean) {
            itemView.findViewById<LookQuestionView>(R.id.qt_question_view).update(questionBean)
        }
    }
}
