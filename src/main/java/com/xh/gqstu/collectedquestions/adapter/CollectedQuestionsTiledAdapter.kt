/*
 * Shows collected questions as tiled item views in a load-more list and switches every row in or
 * out of manage mode. Setting inManageMode asks the list to rebind all rows with a payload.
 * onBindViewHolder sends those payload binds to the holder's updateCheckStatus, which only pushes
 * the mode and refreshes the check mark. Binds without a payload go to the base adapter. The
 * holder is an inner class, so it reads the adapter's current mode and forwards child-view clicks
 * to the adapter's onItemChildViewClick.
 */
package com.xh.gqstu.collectedquestions.adapter

import android.content.Context

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfTiled

class CollectedQuestionsTiledAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>(context) {

    /**
     * The payload value 0 is never read. Only the fact that the payload list is non-empty routes a
     * row to the light check-status refresh.
     */
    var inManageMode: Boolean = false
        set(value) {
            AppMethodBeat.i(5168)
            // The field is stored before the notify call, so rows that rebind from that call
            // already read the new mode.
            field = value
            // The payload makes the items refresh only their check status
            notifyItemRangeChanged(0, itemCount, 0)
            AppMethodBeat.o(5168)
        }

    /**
     * viewType is ignored. Every row gets a new QuestionViewItemOfTiled built in code, which is
     * why the holder's layoutId returns 0.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CollectedQuestionBean> {
        AppMethodBeat.i(5172)
        val questionItem = QuestionViewItemOfTiled(context)
        val result = CollectedQuestionHolder(questionItem)
        AppMethodBeat.o(5172)
        return result
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<CollectedQuestionBean>, position: Int, payloads: List<Any>) {
        AppMethodBeat.i(5176)
        // An empty payload list means a full rebind, for example on first display or after a data
        // change.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // A holder of any other type falls back to a full bind. The early return closes the
            // trace call so entry and exit stay paired.
            val collectedQuestionHolder: CollectedQuestionHolder = holder as? CollectedQuestionHolder ?: run {
                super.onBindViewHolder(holder, position, payloads)
                AppMethodBeat.o(5176)
                return
            }
            collectedQuestionHolder.updateCheckStatus()
        }
        AppMethodBeat.o(5176)
    }

    inner class CollectedQuestionHolder(private val questionItem: QuestionViewItemOfTiled) : BaseRecyclerViewHolder<CollectedQuestionBean>(questionItem) {
        override fun layoutId(): Int {
            return 0
        }

        override fun initListener() {
            AppMethodBeat.i(4800)
            // Child-view clicks pass the view, its id and its data straight to the adapter-level
            // child click handler.
            super.initListener()
            (itemView as QuestionViewItemOfTiled).setOnChildViewClickListener { view, viewId, data ->
                AppMethodBeat.i(4815)
                onItemChildViewClick(view, viewId, data)
                AppMethodBeat.o(4815)
            }
            AppMethodBeat.o(4800)
        }

        /**
         * Refreshes only the mode and the check mark, leaving the question content as it was last
         * bound.
         */
        fun updateCheckStatus() {
            AppMethodBeat.i(4804)
            val questionItem = itemView as QuestionViewItemOfTiled
            questionItem.setInManageMode(inManageMode)
            questionItem.setCheckStatus()
            AppMethodBeat.o(4804)
        }

        override fun update(item: CollectedQuestionBean?) {
            AppMethodBeat.i(4811)
            val questionItem = itemView as QuestionViewItemOfTiled
            // The mode is applied before the null check, so even a row with no item shows the
            // current mode.
            questionItem.setInManageMode(inManageMode)
            if (item == null) {
                AppMethodBeat.o(4811)
                return
            }
            // This is a one-based display number: position 0 becomes 1. A holder with no position
            // (-1) would get 0.
            item.index = adapterPosition + 1
            if (!item.qtQuestionList.isNullOrEmpty()) {
                // Sub-questions of a combined question are set only when the list is non-empty,
                // and before update, which then renders the item.
                this.questionItem.setQtQuestionScene(item.qtQuestionList!!)
            }
            this.questionItem.update(item)
            AppMethodBeat.o(4811)
        }

    }
}
