/*
 * Feeds OffLineQuestion items to a load-more list in one of two layouts: a full row holder or a
 * picture cell holder, chosen per item through the view type while staggerMode is set. Both
 * holders leave binding and tap handling to OfflineQuestionRow and report actions upward through
 * onItemChildViewClick with the numeric codes listed on the class. Every bind reads the
 * adapter-level inManageMode and openedQuestionId, so changing either redraws all items. Both
 * holders fetch the remaining appeal count before their appeal dialog can open.
 */
package com.xh.gqstu.offline.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.UpdateOfflineQesReviewState
import com.xh.gqstu.offline.model.AppealModel
import org.greenrobot.eventbus.EventBus

/**
 * The offline wrong-question list, as rows or as a two-column grid of pictures. Item child clicks:
 * 1 open, 5 delete, 6 send, 7 redo (re-answer), 9 check box changed.
 */
class OffLineQuestionAdapter(context: Context?) : BaseLoadMoreRecyclerViewAdapter<OffLineQuestion>(context) {

    /**
     * Read only when view types are computed. setStaggerMode does not notify, so existing items
     * keep their layout until the list is redrawn.
     */
    private var staggerMode = false
    /** The row whose action bar is open, at most one. */
    private var openedQuestionId: String? = null

    var inManageMode: Boolean = false
        set(value) {
            field = value
            // Entering or leaving manage mode closes any open action bar. The full redraw then
            // shows or hides the check boxes and action views in every item.
            openedQuestionId = null
            notifyDataSetChanged()
        }

    fun setStaggerMode(isStaggerMode: Boolean) {
        staggerMode = isStaggerMode
    }

    /** Closes the open action bar. */
    fun closeAll() {
        // Skips the full redraw when no bar is open.
        if (openedQuestionId != null) {
            openedQuestionId = null
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val type = super.getItemViewType(position)
        // Only the base adapter's type 0 is switched to the grid cell; any other base type passes
        // through unchanged.
        return if (type == 0 && staggerMode) TYPE_STAGGER else type
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<OffLineQuestion> {
        // Any view type other than TYPE_STAGGER gets the row holder.
        return if (viewType == TYPE_STAGGER) OffLineQuestionStaggerHolder(context, parent)
        else OffLineQuestionHolder(context, parent)
    }

    inner class OffLineQuestionHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<OffLineQuestion>(context, parent) {

        /**
         * Set by update before any click can fire. The listeners read it at click time, so after a
         * rebind they act on the new item.
         */
        lateinit var mData: OffLineQuestion
        private lateinit var check: CheckBox
        private lateinit var image: ImageView
        private lateinit var appeal: TextView
        private lateinit var review: TextView
        private lateinit var more: View

        /** Result of adding this question to the review plan. */
        val addListener = object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // addedToReview sets the review date on mData and on its stored row. update then
                // rebinds so the add-review button hides and the reviewed tag shows, and the
                // posted event carries the question id and the new date to subscribers.
                OfflineQuestionRow.addedToReview(mData, data)
                update(mData)
                EventBus.getDefault().post(UpdateOfflineQesReviewState(mData.questionId, mData.lastRepeatLearnTime))
            }

            override fun onError(bean: RequestFailBean?) {
                ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
            }
        }

        override fun layoutId() = R.layout.item_offline_question

        override fun initView() {
            check = itemView.findViewById(R.id.cb_check)
            image = itemView.findViewById(R.id.iv_question)
            appeal = itemView.findViewById(R.id.tv_appeal)
            review = itemView.findViewById(R.id.tv_add_review)
            more = itemView.findViewById(R.id.iv_more_action)
        }

        override fun initListener() {
            check.setOnClickListener {
                // The check box has already flipped itself, so the item's flag copies it before
                // code 9 is reported.
                mData.isChecked = check.isChecked
                onItemChildViewClick(it, 9, mData)
            }
            itemView.setOnClickListener { onItemOrImageClick(it) }
            image.setOnClickListener { onItemOrImageClick(it) }
            review.shakeClickNoMsg(OffLineQuestionAddReviewClick(this))
            appeal.shakeClickNoMsg {
                // The count goes to a listener built from this holder and the question bound at
                // click time.
                AppealModel.getRemainingAppealCount(OffLineQuestionHandleExamineListener(this, mData))
            }
            more.setOnClickListener {
                // Tapping the same item's more button closes its bar, and tapping another item's
                // moves the single open bar there. A full redraw is needed because the previously
                // open item must hide its bar too.
                openedQuestionId = if (openedQuestionId == mData.questionId) null else mData.questionId
                notifyDataSetChanged()
            }
            itemView.findViewById<View>(R.id.tv_action_delete).setOnClickListener { onItemChildViewClick(it, 5, mData) }
            itemView.findViewById<View>(R.id.tv_action_send).setOnClickListener { onItemChildViewClick(it, 6, mData) }
            itemView.findViewById<View>(R.id.tv_action_redo).setOnClickListener { onItemChildViewClick(it, 7, mData) }
        }

        private fun onItemOrImageClick(view: View) {
            // tap returns 1 outside manage mode and 9 after toggling the check in manage mode. It
            // returns null for an item that cannot be checked, and then nothing is reported.
            OfflineQuestionRow.tap(check, mData, inManageMode)?.let { onItemChildViewClick(view, it, mData) }
        }

        override fun update(data: OffLineQuestion) {
            mData = data
            // The action bar shows only for the question whose id matches openedQuestionId.
            OfflineQuestionRow.bindRow(itemView, data, inManageMode, openedQuestionId == data.questionId)
        }

        fun showAppealDialog(remain: Int, question: OffLineQuestion) {
            // The factory receives the ref that will hold the dialog once it shows, so the cancel
            // and submit handlers can dismiss it later.
            OfflineQuestionRow.openAppealDialog(context, remain) { dialogRef ->
                OffLineQuestionHolderDismissClick(dialogRef) to OffLineQuestionHolderSubmitAppealClick(dialogRef, question, this)
            }
        }

        fun notifyChanged(question: OffLineQuestion) {
            // Rebinding through update also replaces mData with the given question.
            update(question)
        }
    }

    inner class OffLineQuestionStaggerHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<OffLineQuestion>(context, parent) {

        lateinit var mData: OffLineQuestion
        private lateinit var check: CheckBox
        private lateinit var image: ImageView
        private lateinit var appeal: TextView

        override fun layoutId() = R.layout.item_offline_question_stagger

        override fun initView() {
            check = itemView.findViewById(R.id.cb_check)
            image = itemView.findViewById(R.id.iv_question)
            appeal = itemView.findViewById(R.id.tv_appeal)
        }

        override fun initListener() {
            check.setOnClickListener {
                mData.isChecked = check.isChecked
                onItemChildViewClick(it, 9, mData)
            }
            image.setOnClickListener { view ->
                OfflineQuestionRow.tap(check, mData, inManageMode)?.let { onItemChildViewClick(view, it, mData) }
            }
            appeal.shakeClickNoMsg {
                AppealModel.getRemainingAppealCount(object : AbstractOnApiListener<Int>() {
                    override fun onSuccess(data: Int?) {
                        // A null or zero count shows the quota-used-up toast instead of the
                        // dialog.
                        if (data != null && data > 0) showAppealDialog(data, mData) else ToastUtils.showLong("本月申诉次数已用完")
                    }

                    override fun onError(bean: RequestFailBean?) {
                        ToastUtils.showLong("获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                    }
                })
            }
        }

        override fun update(data: OffLineQuestion) {
            mData = data
            // The cell passes its own appeal view, so a rejected photo shows the appeal entry in
            // the grid too.
            OfflineQuestionRow.bindCell(itemView, data, inManageMode, appeal)
        }

        fun showAppealDialog(remain: Int, question: OffLineQuestion) {
            OfflineQuestionRow.openAppealDialog(context, remain) { dialogRef ->
                OffLineQuestionStaggerHolderDismissClick(dialogRef) to OffLineQuestionStaggerHolderSubmitAppealClick(dialogRef, question, this)
            }
        }

        fun notifyChanged(question: OffLineQuestion) {
            update(question)
        }
    }

    companion object {
        private const val TYPE_STAGGER = 1
    }
}
