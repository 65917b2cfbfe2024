/*
 * Lists collected questions as cards in a load-more RecyclerView with two modes: in normal mode
 * taps open items, and in manage mode taps toggle selection. Changing inManageMode rebinds every
 * row with a payload, which reaches only setCheckStatus. Full binds go through update, which sizes
 * the image from the file's dimensions, loads it or shows a white placeholder, and applies the
 * mask and the checkbox. Clicks go to onItemChildViewClick with a numeric code for the card, the
 * update badge or the checkbox.
 */
package com.xh.gqstu.collectedquestions.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.utils.PicUtils
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

class CollectedQuestionStaggerAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>(context) {

    /**
     * Every row is re-notified with payload 0, so rows refresh only their checkbox and keep their
     * loaded images.
     */
    var inManageMode = false
        set(value) {
            field = value
            notifyItemRangeChanged(0, itemCount, 0)
        }

    override fun getViewHolder(position: Int): StaggerCollectQuestionHolder {
        return StaggerCollectQuestionHolder(context)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<CollectedQuestionBean>, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind through the base class. Any payload only
        // refreshes the checkbox from the current item, and rows whose item is null are skipped.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val collectedQuestionBean = getItem(position) as CollectedQuestionBean? ?: return
            (holder as StaggerCollectQuestionHolder).setCheckStatus(collectedQuestionBean)
        }
    }

    inner class StaggerCollectQuestionHolder(val context: Context) : BaseRecyclerViewHolder<CollectedQuestionBean>(context) {

        private val tagMap = SparseArray<ImageView>()

        override fun initListener() {
            super.initListener()
            // In manage mode a card tap toggles selection; otherwise it is forwarded as code 4,
            // and the update badge below is forwarded as code 6.
            itemView.findViewById<CardView>(R.id.cv_question).setOnClickListener {
                if (inManageMode) {
                    onCbCheckClick(it)
                } else {
                    onItemChildViewClick(it, 4)
                }
            }
            itemView.findViewById<ImageView>(R.id.iv_question_updated).setOnClickListener {
                if (inManageMode) {
                    onCbCheckClick(it)
                } else {
                    onItemChildViewClick(it, 6)
                }
            }
            itemView.findViewById<CheckBox>(R.id.cb_check_status).setOnClickListener {
                onCbCheckClick(it)
            }
        }

        /**
         * Flips the bean's flag and copies it to the checkbox, so the bean stays the source of
         * truth even after the checkbox has toggled itself on click. Code 9 then reports the
         * change.
         */
        private fun onCbCheckClick(it: View) {
            val bean = list[adapterPosition] as CollectedQuestionBean
            bean.isChecked = !bean.isChecked
            itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = bean.isChecked
            onItemChildViewClick(it, 9)
        }

        override fun update(data: CollectedQuestionBean?) {
            val parentQuestion = data ?: return
            // The update badge shows only when newQuestionId is non-empty and differs from
            // questionId.
            itemView.findViewById<ImageView>(R.id.iv_question_updated).visibility = if (parentQuestion.newQuestionId.isNullOrEmpty().not() && parentQuestion.newQuestionId != parentQuestion.questionId) View.VISIBLE else View.GONE

            fixImageSize(parentQuestion)
            if (parentQuestion.questionBitmapPath.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.iv_question)
                        .setImageDrawable(ColorDrawable(ResourceUtils.getColor(context, R.color.color_white)))
            } else {
                PicUtils.loadImageFile(context, parentQuestion.questionBitmapPath!!, itemView.findViewById<ImageView>(R.id.iv_question))
            }

            // Items without detail access get a mask over them, and their card stops taking taps.
            itemView.findViewById<FrameLayout>(R.id.layout_mask).visibility = if (parentQuestion.isCheckDetailEnable) View.GONE else View.VISIBLE
            itemView.findViewById<CardView>(R.id.cv_question).isClickable = parentQuestion.isCheckDetailEnable

            setCheckStatus(parentQuestion)

            itemView.findViewById<LinearLayout>(R.id.layout_tags).removeAllViews()
        }

        /**
         * Sets the image height before loading. With no file it uses a fixed dp_300 height.
         * Otherwise a bounds-only decode reads the file's size without loading pixels, and the
         * height is scaled to a two-column width. Example: a 1080px screen with a 24px border
         * gives (1080 - 72) / 2 = 504px, so a 1008x2000 image gets a height of 504 / 1008 * 2000 =
         * 1000.
         */
        private fun fixImageSize(parentQuestion: CollectedQuestionBean) {
            val lp = if (parentQuestion.questionBitmapPath.isNullOrEmpty()) {
                val height = context.resources.getDimension(R.dimen.dp_300).toInt()
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            } else {
                val border = context.resources.getDimension(R.dimen.dp_24)
                val screenWidth = ViewUtils.getScreenSize(context).first!!
                val pictureWidth = (screenWidth - (border * 3)) / 2
                val op = BitmapFactory.Options()
                op.inJustDecodeBounds = true
                BitmapFactory.decodeFile(parentQuestion.questionBitmapPath, op)
                val height = ((pictureWidth / op.outWidth) * op.outHeight).toInt()
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            }
            itemView.findViewById<ImageView>(R.id.iv_question).layoutParams = lp
        }


        fun setCheckStatus(collectedQuestionBean: CollectedQuestionBean?) {
            if (collectedQuestionBean != null) {
                val checkBox = itemView.findViewById<CheckBox>(R.id.cb_check_status)
                // The checkbox is shown only in manage mode for items with detail enabled, but its
                // checked state is synced from the bean in every case.
                checkBox.visibility = if (inManageMode && collectedQuestionBean.isCheckDetailEnable)
                    View.VISIBLE
                else
                    View.GONE
                checkBox.isChecked = collectedQuestionBean.isChecked
            }
        }

        override fun layoutId(): Int = R.layout.item_collected_question_stagger
    }
}
