/*
 * Shows practice records (Train) in a paged list, one row per record, with name, subject, source,
 * a type badge, a date and a score. getViewHolder returns a TrainHolder for every view type. The
 * holder fills the row in update by looking up each text view by id, and reports a click on the
 * whole row through the adapter's item-child-click path. Rows alternate between white and light
 * blue by position, and type 1 gets its own badge colours while every other type shares a second
 * style.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 班级练习列表
 */
class ClassPracticeListAdapter(context: Context) :
    BaseLoadMoreRecyclerViewAdapter<Train>(context) {
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<Train> {
        return TrainHolder(
            context,
            parent
        )
    }

    class TrainHolder(context: Context, parent: ViewGroup?) :
        BaseRecyclerViewHolder<Train>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_rcv_class_practice
        }

        /**
         * Formats as two-digit year, month and day, using the default locale and time zone, and
         * each holder keeps its own instance.
         */
        val examTimeFormat = SimpleDateFormat("yy-MM-dd", Locale.getDefault())

        /**
         * A null time shows as an empty string; otherwise the value is read as epoch milliseconds.
         */
        private fun formatExamTime(time: Long?): String {
            if (time == null) return ""

            return examTimeFormat.format(Date(time))
        }

        /**
         * A null score shows "/" rather than a number. Otherwise the score gets one decimal and
         * the 分 suffix, so 92.0 shows "92.0分". String.format uses the default locale, so the
         * decimal separator can be a comma.
         */
        private fun formatExamScore(score: Double?): String {
            if (score == null) return "/"

            return String.format("%.1f分", score)
        }

        override fun initListener() {
            super.initListener()
            // The whole row is the click target, and shakeClickNoMsg wraps the handler, which
            // forwards the row view with -1 as the second argument.
            itemView.shakeClickNoMsg {
                onItemChildViewClick(it, -1)
            }
        }

        override fun update(data: Train) {
            itemView.apply {
                // Even positions (0, 2, 4 ...) are white and odd ones light blue. The background
                // is set on every bind so that a recycled row takes the colour of its new
                // position.
                setBackgroundResource(
                    if (adapterPosition % 2 == 0) R.color.color_white else R.color.color_FFF4F8FF
                )
                // Null text fields become "" so a recycled row never keeps the previous record's
                // text.
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_name
                ).text = data.examName ?: ""
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_subject_name
                ).text = data.subjectName ?: ""
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_source
                ).text = data.sourceName ?: ""
                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_type
                ).apply {
                    text = data.typeName ?: ""
                    // Both branches set the text colour and the background, so a recycled badge
                    // never keeps the other type's style.
                    if (data.type == 1) {
                        setTextColor(ContextCompat.getColor(context, R.color.color_class_practice_type_exam))
                        setBackgroundResource(R.drawable.bg_class_practice_type_exam)
                    } else {
                        setTextColor(ContextCompat.getColor(context, R.color.color_class_practice_type_other))
                        setBackgroundResource(R.drawable.bg_class_practice_type_other)
                    }
                }

                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_time
                ).text = formatExamTime(data.examTime)

                this@apply.findViewById<FontAdjustTextView>(
                    R.id.tv_score
                ).text = formatExamScore(data.score)
            }
        }
    }

}
