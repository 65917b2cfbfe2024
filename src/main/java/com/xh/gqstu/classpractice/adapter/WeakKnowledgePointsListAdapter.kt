/*
 * Lists knowledge-point analysis entries (NodeAnalyzeInfo) in a paged list, one row per point.
 * Each row shows the point name, the student's scoring rate, the class average scoring rate and a
 * question count text. getViewHolder builds the same holder for every view type, and the holder
 * only sets text in update.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import android.view.ViewGroup
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontAdjustTextView
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.gqstu.R

/**
 * 薄弱知识点列表
 */
class WeakKnowledgePointsListAdapter(context: Context) :
    BaseLoadMoreRecyclerViewAdapter<NodeAnalyzeInfo>(context) {
    /**
     * viewType is ignored, so every row is built with the same layout,
     * item_rcv_class_practice_wkp.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<NodeAnalyzeInfo> {
        return TrainHolder(
            context,
            parent
        )
    }

    class TrainHolder(context: Context, parent: ViewGroup?) :
        BaseRecyclerViewHolder<NodeAnalyzeInfo>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_rcv_class_practice_wkp
        }

        override fun update(data: NodeAnalyzeInfo) {
            itemView.apply {
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_name
                ).text = data.nodeName ?: ""
                // Rates arrive as strings and get "%" appended unchanged, so "85.5" shows "85.5%".
                // A null or empty rate shows nothing rather than a lone "%".
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_scoring_rate
                ).text = if (data.stuScoringRate.isNullOrEmpty()) "" else data.stuScoringRate + "%"
                // The class average follows the same rule as the student rate, so the two columns
                // stay comparable.
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_class_scoring_rate
                ).text =
                    if (data.classAvgScoringRate.isNullOrEmpty()) "" else data.classAvgScoringRate + "%"
                // qnsShow is shown as given, and null becomes "" so a recycled row clears its old
                // text.
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_question_num
                ).text = data.qnsShow ?: ""
            }
        }
    }
}
