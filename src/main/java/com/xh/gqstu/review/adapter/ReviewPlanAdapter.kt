/*
 * Binds each ReviewPlanItem to a row: the title joins the subject name with the question's kind,
 * the body shows stem text for type 0 or loads the condition picture for type 1, and the footer
 * shows either a reviewed label or the due date. Taps go through shakeClickNoMsg to
 * onItemChildViewClick, and the host list tells OPEN from ACTION by the type it receives.
 */
package com.xh.gqstu.review.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.review.bean.ReviewPlanItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Questions of the review plan. A tap on a row is reported with type [OPEN], a tap on its action
 * button (labelled [actionText]) with type [ACTION].
 */
class ReviewPlanAdapter(context: Context, private val actionText: String) : BaseListRecyclerViewAdapter<ReviewPlanItem>(context) {

    /**
     * viewType is ignored; every row uses the same Holder.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<ReviewPlanItem> = Holder(context)

    inner class Holder(context: Context) : BaseRecyclerViewHolder<ReviewPlanItem>(context) {
        // One formatter per holder, using the device's default time zone, so the shown due day
        // depends on where the device is set.
        private val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        override fun layoutId() = R.layout.item_review_plan

        override fun initListener() {
            // The action button is clickable itself, so a tap on it reports ACTION only and does
            // not also fire the row's OPEN.
            itemView.shakeClickNoMsg { onItemChildViewClick(it, OPEN) }
            itemView.findViewById<TextView>(R.id.tv_review_action).shakeClickNoMsg { onItemChildViewClick(it, ACTION) }
        }

        override fun update(data: ReviewPlanItem) {
            // An unknown subject id gives an empty name, so the title then begins with " · ".
            val subject = DictionaryHelper.querySubjectById(data.subjectId)?.name ?: ""
            val kind = if (data.type == 1) "拍照错题" else "在线错题"
            itemView.findViewById<TextView>(R.id.tv_review_title).text = "$subject · $kind"
            itemView.findViewById<TextView>(R.id.tv_review_content).apply {
                text = data.stemText ?: ""
                // Any type other than 0 or 1 hides both the text and the picture.
                visibility = if (data.type == 0) View.VISIBLE else View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_review_image).apply {
                visibility = if (data.type == 1) View.VISIBLE else View.GONE
                // Glide loads only for type 1; when a recycled holder switches to type 0, its old
                // picture stays but is hidden.
                if (data.type == 1) Glide.with(context).load(data.condition).into(this)
            }
            // Once reviewed is non-zero the date is not shown; nextTime is read as epoch
            // milliseconds.
            itemView.findViewById<TextView>(R.id.tv_review_time).text =
                if (data.reviewed != 0) "已复习" else "复习日期：" + format.format(Date(data.nextTime))
            itemView.findViewById<TextView>(R.id.tv_review_action).text = actionText
        }
    }

    companion object {
        const val OPEN = 1
        const val ACTION = 2
    }
}
