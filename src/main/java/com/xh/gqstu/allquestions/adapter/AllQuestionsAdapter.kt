/*
 * Binds AllQuestionBean items to one of four holders, chosen by whether the item carries an
 * offline question and whether the list is in grid mode. Every holder implements
 * CheckStatusHolder, so a manage-mode change only rebinds with payload 0 and each holder redraws
 * its check state; the offline row holder redraws fully so its action bar also closes. Taps are
 * reported through onItemChildViewClick with an action number, and offline rows share their
 * drawing and tap rules with OfflineQuestionRow. The one open offline action bar is tracked by
 * question id in openedQuestionId.
 */
package com.xh.gqstu.allquestions.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.PicUtils
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfTiled
import com.xh.gqstu.offline.adapter.OfflineQuestionRow
import com.xh.gqstu.offline.model.AppealModel
import kotlin.jvm.internal.Ref

/**
 * The "all questions" list: online and offline questions mixed, as rows or as a two-column grid
 * of pictures. Child clicks of online items are those of QuestionViewItemOfTiled (in the grid: 4
 * detail, 6 republished question, 9 check box); of offline items 1 open, 5 delete, 6 send, 7
 * re-answer, 9 check box.
 */
class AllQuestionsAdapter(context: Context?, private val isStaggerMode: Boolean) :
    BaseLoadMoreRecyclerViewAdapter<AllQuestionBean>(context) {

    /** Changing it redraws only the check boxes (payload 0). */
    var inManageMode = false
        set(value) {
            field = value
            // Leaving or entering manage mode closes any open action bar.
            openedQuestionId = null
            // The payload sends each bind through the payload branch of onBindViewHolder instead
            // of a full rebind.
            notifyItemRangeChanged(0, itemCount, 0)
        }

    /** The offline row whose action bar is open, at most one. */
    private var openedQuestionId: String? = null

    /** Holders that can redraw their check box alone. */
    private interface CheckStatusHolder {
        /**
         * Redraws the check state for the current inManageMode without binding new data.
         */
        fun updateCheckStatus()
    }

    override fun getItemViewType(position: Int): Int {
        // A non-zero type from the base adapter is kept as is; only type 0 is split here.
        val type = super.getItemViewType(position)
        if (type != 0) return type
        // An item the base adapter returns as null counts as online.
        val offline = getItem(position)?.offlineQuestion != null
        return when {
            offline && isStaggerMode -> TYPE_OFFLINE_STAGGER
            offline -> TYPE_OFFLINE
            isStaggerMode -> TYPE_ONLINE_STAGGER
            else -> TYPE_ONLINE
        }
    }

    /**
     * TYPE_ONLINE and any type not listed get the tiled question view, built in code rather than
     * inflated.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<AllQuestionBean> = when (viewType) {
        TYPE_OFFLINE_STAGGER -> AllOfflineQuestionStaggerHolder(context, parent)
        TYPE_OFFLINE -> AllOfflineQuestionHolder(context, parent)
        TYPE_ONLINE_STAGGER -> OnlineStaggerHolder(context, parent)
        else -> OnlineTiledHolder(QuestionViewItemOfTiled(context))
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<AllQuestionBean>, position: Int, payloads: MutableList<Any>) {
        // Any payload on a holder with CheckStatusHolder takes the short path; with no payload the
        // base adapter binds in full.
        if (payloads.isNotEmpty() && holder is CheckStatusHolder) {
            holder.updateCheckStatus()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /** An online question in the tiled list. */
    inner class OnlineTiledHolder(private val questionItem: QuestionViewItemOfTiled) :
        BaseRecyclerViewHolder<AllQuestionBean>(questionItem), CheckStatusHolder {

        /**
         * The item view is the QuestionViewItemOfTiled passed in, so there is no layout to
         * inflate.
         */
        override fun layoutId(): Int = 0

        override fun initListener() {
            (itemView as QuestionViewItemOfTiled).setOnChildViewClickListener { view, action, data ->
                onItemChildViewClick(view, action, data)
            }
        }

        override fun update(data: AllQuestionBean?) {
            // Set before the null check, so the view follows manage mode even for an item without
            // an online question.
            questionItem.setInManageMode(inManageMode)
            val bean = data?.collectedQuestionBean ?: return
            // The question list is passed only when it has entries.
            if (!bean.qtQuestionList.isNullOrEmpty()) questionItem.setQtQuestionScene(bean.qtQuestionList!!)
            questionItem.update(bean)
        }

        override fun updateCheckStatus() {
            questionItem.setInManageMode(inManageMode)
            questionItem.setCheckStatus()
        }
    }

    /** An online question in the grid: the picture taken of it. */
    inner class OnlineStaggerHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<AllQuestionBean>(context, parent), CheckStatusHolder {
        /**
         * The bound item, read by the click listeners.
         */
        private var mData: AllQuestionBean? = null

        override fun layoutId(): Int = R.layout.item_collected_question_stagger

        override fun initListener() {
            itemView.findViewById<CardView>(R.id.cv_question).setOnClickListener {
                // In manage mode a tap on the card or the update icon toggles the check instead of
                // reporting 4 or 6.
                if (inManageMode) toggle(it) else onItemChildViewClick(it, 4)
            }
            itemView.findViewById<ImageView>(R.id.iv_question_updated).setOnClickListener {
                if (inManageMode) toggle(it) else onItemChildViewClick(it, 6)
            }
            itemView.findViewById<CheckBox>(R.id.cb_check_status).setOnClickListener { toggle(it) }
        }

        private fun toggle(view: View) {
            // Flips the bean's flag, then sets the box from it, so box and bean agree even when
            // the box itself was tapped and had already toggled.
            val bean = mData?.collectedQuestionBean ?: return
            bean.isChecked = !bean.isChecked
            itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = bean.isChecked
            onItemChildViewClick(view, 9)
        }

        override fun update(data: AllQuestionBean?) {
            mData = data
            val bean = data?.collectedQuestionBean ?: return
            // The update icon shows only when a newer, different question id exists.
            itemView.findViewById<ImageView>(R.id.iv_question_updated).visibility =
                if (!bean.newQuestionId.isNullOrEmpty() && bean.newQuestionId != bean.questionId) View.VISIBLE else View.GONE
            val image = itemView.findViewById<ImageView>(R.id.iv_question)
            val path = bean.questionBitmapPath
            // The cell is sized before loading, so it does not change height when the picture
            // arrives.
            image.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight(path))
            if (path.isNullOrEmpty()) {
                image.setImageDrawable(ColorDrawable(ResourceUtils.getColor(context, R.color.color_white)))
            } else {
                PicUtils.loadImageFile(context, path, image)
            }
            // While detail is disabled, a mask covers the picture and the card ignores taps.
            itemView.findViewById<FrameLayout>(R.id.layout_mask).visibility = if (bean.isCheckDetailEnable) View.GONE else View.VISIBLE
            itemView.findViewById<CardView>(R.id.cv_question).isClickable = bean.isCheckDetailEnable
            // Tags are cleared on each bind, so a reused cell keeps none.
            itemView.findViewById<LinearLayout>(R.id.layout_tags).removeAllViews()
            updateCheckStatus()
        }

        /** The picture's height at one column's width; a fixed height while there is no picture. */
        private fun imageHeight(path: String?): Int {
            // With no path, the white placeholder gets a fixed dp_300 height.
            if (path.isNullOrEmpty()) return context.resources.getDimension(R.dimen.dp_300).toInt()
            val border = context.resources.getDimension(R.dimen.dp_24)
            // One column is the screen width less three borders (both edges and the gap), halved:
            // 1080 px with 36 px borders gives (1080 - 108) / 2 = 486.
            val width = (ViewUtils.getScreenSize(context).first - border * 3) / 2
            val options = BitmapFactory.Options()
            // Reads only the picture's size; no pixels are decoded.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            // A file that cannot be read leaves outWidth at or below 0 and falls back to the fixed
            // height.
            if (options.outWidth <= 0) return context.resources.getDimension(R.dimen.dp_300).toInt()
            // Keeps the picture's aspect: a 972 x 1944 picture at width 486 gets 486 / 972 * 1944
            // = 972.
            return (width / options.outWidth * options.outHeight).toInt()
        }

        override fun updateCheckStatus() {
            val bean = mData?.collectedQuestionBean ?: return
            val check = itemView.findViewById<CheckBox>(R.id.cb_check_status)
            // Shown only in manage mode and only for questions whose detail is enabled.
            check.visibility = if (inManageMode && bean.isCheckDetailEnable) View.VISIBLE else View.GONE
            check.isChecked = bean.isChecked
        }
    }

    /** An offline question as a row: picture, date, tags, review state and its actions. */
    inner class AllOfflineQuestionHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<AllQuestionBean>(context, parent), CheckStatusHolder {

        /**
         * Set by update and read by the listeners.
         */
        lateinit var mData: OffLineQuestion
        private var bean: AllQuestionBean? = null
        private lateinit var check: CheckBox
        private lateinit var appeal: TextView
        private lateinit var review: TextView
        private lateinit var more: View

        /** Result of adding this question to the review plan. */
        val addListener = object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // Marks the question as added using the server's reply, then redraws this row.
                OfflineQuestionRow.addedToReview(mData, data)
                bean?.let { notifyChanged(it) }
            }

            override fun onError(bean: RequestFailBean?) {
                // The toast carries the server's error code and message.
                ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
            }
        }

        override fun layoutId(): Int = R.layout.item_offline_question

        override fun initView() {
            check = itemView.findViewById(R.id.cb_check)
            appeal = itemView.findViewById(R.id.tv_appeal)
            review = itemView.findViewById(R.id.tv_add_review)
            more = itemView.findViewById(R.id.iv_more_action)
        }

        override fun initListener() {
            check.setOnClickListener {
                // The box has already toggled on the tap; its new state is copied to the question
                // before action 9 is reported.
                mData.isChecked = check.isChecked
                onItemChildViewClick(it, 9, mData)
            }
            itemView.setOnClickListener { onItemOrImageClick(it) }
            itemView.findViewById<View>(R.id.iv_question).setOnClickListener { onItemOrImageClick(it) }
            review.shakeClickNoMsg(AddReviewClickListener(this))
            appeal.shakeClickNoMsg {
                val current = bean ?: return@shakeClickNoMsg
                // Asks for the remaining appeal count; the listener gets this holder and the item
                // bound at tap time.
                AppealModel.getRemainingAppealCount(RemainingAppealCountListener(this, current))
            }
            more.setOnClickListener {
                // Only one id is held, so opening a row closes any other, and a second tap on the
                // same row closes it; the full refresh redraws every row with the new state.
                openedQuestionId = if (openedQuestionId == mData.questionId) null else mData.questionId
                notifyDataSetChanged()
            }
            // Actions 5, 6 and 7: delete, send and re-answer.
            itemView.findViewById<View>(R.id.tv_action_delete).setOnClickListener { onItemChildViewClick(it, 5, mData) }
            itemView.findViewById<View>(R.id.tv_action_send).setOnClickListener { onItemChildViewClick(it, 6, mData) }
            itemView.findViewById<View>(R.id.tv_action_redo).setOnClickListener { onItemChildViewClick(it, 7, mData) }
        }

        private fun onItemOrImageClick(view: View) {
            // The tap rule returns an action, or null when nothing is to be reported.
            OfflineQuestionRow.tap(check, mData, inManageMode)?.let { onItemChildViewClick(view, it, mData) }
        }

        override fun update(data: AllQuestionBean?) {
            bean = data
            val question = data?.offlineQuestion ?: return
            mData = question
            // The last argument opens the action bar only on the row whose id is held.
            OfflineQuestionRow.bindRow(itemView, question, inManageMode, openedQuestionId == question.questionId)
        }

        override fun updateCheckStatus() {
            // A full rebind here, since after a manage-mode change the row must also redraw its
            // closed action bar.
            bean?.let { update(it) }
        }

        fun notifyChanged(bean: AllQuestionBean) {
            update(bean)
        }

        /** Asks whether to appeal the review result, [remain] appeals being left this month. */
        fun showAppealDialog(remain: Int, bean: AllQuestionBean) {
            // The question is held in a reference so the submit handler can read it; with no
            // offline question, no dialog opens.
            val questionRef = Ref.ObjectRef<OffLineQuestion>()
            questionRef.element = bean.offlineQuestion ?: return
            // The dialog passes its own reference back so each button handler can act on that
            // dialog.
            OfflineQuestionRow.openAppealDialog(context, remain) { dialogRef ->
                AppealDialogCancelClick(dialogRef) to AppealDialogSubmitClick(dialogRef, questionRef, this, bean)
            }
        }
    }

    /** An offline question in the grid: its picture and review state. */
    inner class AllOfflineQuestionStaggerHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<AllQuestionBean>(context, parent), CheckStatusHolder {

        var mData: AllQuestionBean? = null
        private lateinit var check: CheckBox

        override fun layoutId(): Int = R.layout.item_offline_question_stagger

        override fun initView() {
            check = itemView.findViewById(R.id.cb_check)
        }

        override fun initListener() {
            check.setOnClickListener {
                val question = mData?.offlineQuestion ?: return@setOnClickListener
                question.isChecked = check.isChecked
                onItemChildViewClick(it, 9, question)
            }
            itemView.findViewById<View>(R.id.iv_question).setOnClickListener { view ->
                val question = mData?.offlineQuestion ?: return@setOnClickListener
                // The same tap rule as the row holder.
                OfflineQuestionRow.tap(check, question, inManageMode)?.let { onItemChildViewClick(view, it, question) }
            }
        }

        override fun update(data: AllQuestionBean?) {
            mData = data
            val question = data?.offlineQuestion ?: return
            OfflineQuestionRow.bindCell(itemView, question, inManageMode, null)
            // The grid cell hides the appeal button.
            itemView.findViewById<View>(R.id.tv_appeal).visibility = View.GONE
        }

        override fun updateCheckStatus() {
            // Redraws only the check box here.
            mData?.offlineQuestion?.let { OfflineQuestionRow.bindCheck(check, it, inManageMode) }
        }
    }

    companion object {
        /**
         * TYPE_ONLINE equals 0, the value getItemViewType splits, so an online tiled row keeps its
         * type.
         */
        private const val TYPE_ONLINE = 0
        private const val TYPE_ONLINE_STAGGER = 1
        private const val TYPE_OFFLINE = 2
        private const val TYPE_OFFLINE_STAGGER = 3
    }
}
