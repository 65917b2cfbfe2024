/*
 * Shows points records as one list of two kinds of rows. A row whose id is null or empty is drawn
 * as a day header. Any other record row shows its title, source, signed points and date.
 * getItemViewType turns the base adapter's record type into TYPE_DAY for such rows, and
 * getViewHolder picks DayHolder or RecordHolder by that type. Only record rows report taps, as
 * child click 1.
 */
package com.xh.gqstu.main.adapter

import android.content.Context
import android.widget.TextView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import kotlin.math.abs

/** Points records; a row with an empty id is the separator of its day. A record's tap is child click 1. */
class RecordListAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<IntegralInfoDto>(context) {

    override fun getItemViewType(position: Int): Int {
        val type = super.getItemViewType(position)
        // Only rows the base adapter reports as TYPE_RECORD are checked for an empty id. Any other
        // type it returns passes through unchanged.
        return if (type == TYPE_RECORD && getItem(position)?.id.isNullOrEmpty()) TYPE_DAY else type
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<IntegralInfoDto> =
        if (viewType == TYPE_DAY) DayHolder(context) else RecordHolder(context)

    private class DayHolder(context: Context) : BaseRecyclerViewHolder<IntegralInfoDto>(context) {
        override fun layoutId(): Int = R.layout.item_record_day

        override fun update(data: IntegralInfoDto?) {
            // A null item sets the text to null, which leaves the header blank.
            itemView.findViewById<TextView>(R.id.tv_record_day).text =
                data?.let { TimeUtils.formatTimeToMonthDateAndWeekDay(it.createTime) }
        }
    }

    private class RecordHolder(context: Context) : BaseRecyclerViewHolder<IntegralInfoDto>(context) {
        override fun layoutId(): Int = R.layout.item_record

        override fun initListener() {
            itemView.setOnClickListener { onItemChildViewClick(it, 1) }
        }

        override fun update(data: IntegralInfoDto?) {
            data ?: return
            itemView.findViewById<TextView>(R.id.tv_record_title).text = data.title
            itemView.findViewById<TextView>(R.id.tv_record_source).text = data.sourceName
            // The sign comes from isAdd and the number is the absolute value. An integral of -5
            // with isAdd false shows "-5", not "--5", and 5 with isAdd true shows "+5".
            itemView.findViewById<TextView>(R.id.tv_record_integral).text =
                (if (data.isAdd) "+" else "-") + abs(data.integral)
            itemView.findViewById<TextView>(R.id.tv_record_time).text = TimeUtils.getYMDTime(data.createTime)
        }
    }

    private companion object {
        const val TYPE_RECORD = 0
        const val TYPE_DAY = 1
    }
}
