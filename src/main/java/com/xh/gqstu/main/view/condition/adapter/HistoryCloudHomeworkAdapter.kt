/*
 * Shows history cloud homework grouped by month in a load-more RecyclerView. Month title rows
 * (isTitle) and homework rows share one CloudHomework list. Checkbox clicks in either holder reach
 * the listener set in init, which writes isChecked on the items. Ticking a title applies its state
 * to every row with the same monthTime. Ticking a homework recomputes that month's title from its
 * siblings. The isChecked flags are the selection state, and holders only render them.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import java.util.Calendar

class HistoryCloudHomeworkAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CloudHomework>(context) {
    companion object {
        /**
         * These are the view types for title and homework rows; getItemViewType returns them only
         * for positions inside the data list.
         */
        const val ITEM_TYPE_OF_HOMEWORK_TITLE = 10001
        const val ITEM_TYPE_OF_HOMEWORK = 10002
    }

    init {
        setOnItemChildViewClickListener { view, pos, _, _ ->
            val box = view as? CheckBox ?: return@setOnItemChildViewClickListener
            when (box.id) {
                R.id.cb_select_all -> selectAllOrNot(pos, box.isChecked)
                R.id.cb_homework -> selectOrCancelSelectOneHomework(pos, box.isChecked)
            }
        }
    }


    /**
     * 全选和取消全选
     */
    private fun selectAllOrNot(pos: Int, isChecked: Boolean) {
        val list = list ?: return
        if (list.isEmpty()) return
        // pos is used directly as an index into list.
        val data = list[pos]
        list.forEach {
            // Every row whose monthTime equals the clicked row's, title included, takes the new
            // state; for example, unticking a June title unticks all June homework.
            if (it.monthTime == data.monthTime) {
                it.isChecked = isChecked
            }
        }

        // The whole list is refreshed because the changed rows are not collected by position.
        notifyDataSetChanged()
    }

    /**
     * 选择和取消选择一个条目
     */
    private fun selectOrCancelSelectOneHomework(pos: Int, isChecked: Boolean) {
        val list = list ?: return
        if (list.isEmpty()) return
        val data = list[pos]
        data.isChecked = isChecked

        // 同月份相关作业

        val homeworkList = mutableListOf<CloudHomework>()
        var titlePos: Int? = null // 对应的标题
        list.forEachIndexed { index, homework ->
            if (homework.monthTime == data.monthTime) {
                // titlePos becomes the index of the first row with this monthTime, which is
                // treated as the month title.
                if (titlePos == null) {
                    titlePos = index
                }
                homeworkList.add(homework)
            }
        }
        if (homeworkList.isEmpty()) return

        // 检查是否全部条目都已在选择状态
        var allSelected = true

        // 跳过标题和已选择的条目
        for (homework in homeworkList) {
            // Titles are skipped so the title's old state doesn't count. For example, with three
            // June homework, ticking the last unchecked one leaves allSelected true and checks the
            // title; unticking any one clears it.
            if (homework.isTitle || homework.isChecked) {
                continue
            } else {
                allSelected = false
                break
            }
        }

        titlePos?.let {
            list[it].isChecked = allSelected
            // Only the title row is redrawn; the clicked checkbox already shows its own new state.
            notifyItemChanged(it)
        }
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CloudHomework> {
        return if (viewType == ITEM_TYPE_OF_HOMEWORK_TITLE) {
            HomeworkTitleHolder(context, parent)
        } else {
            HomeworkHolder(context, parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val list = list
        if (list != null && list.isNotEmpty()) {
            // Positions past the data, such as a load-more footer, fall back to the base view
            // type.
            if (position <= list.lastIndex) {
                val data = list[position]
                return if (data.isTitle) ITEM_TYPE_OF_HOMEWORK_TITLE else ITEM_TYPE_OF_HOMEWORK
            }
        }
        return super.getItemViewType(position)
    }

    class HomeworkHolder(ctx: Context, parent: ViewGroup)
        : BaseRecyclerViewHolder<CloudHomework>(ctx, parent) {

        override fun layoutId(): Int = R.layout.item_filter_homework

        override fun initListener() {
            super.initListener()
            // Forwards the checkbox click to the adapter's child-click listener, where cb_homework
            // selects or deselects this one row.
            itemView.findViewById<CheckBox>(R.id.cb_homework).setOnClickListener { view ->
                onItemChildViewClick(view, 0)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        override fun update(data: CloudHomework?) {
            if (data == null) return

            itemView.run {
                findViewById<TextView>(R.id.tv_homework_name).text = data.homeworkName
                findViewById<TextView>(R.id.tv_wrong_question_count).text = data.errorCount.toString()
                findViewById<TextView>(R.id.tv_homework_time).text =
                        TimeUtils.formatTimeToMonthDateAndWeekDay(data.commitTime)
                findViewById<CheckBox>(R.id.cb_homework).isChecked = data.isChecked
                // The iv_exam_symbol view is shown only when workMode equals 2.
                findViewById<ImageView>(R.id.iv_exam_symbol).visibility = if (data.workMode == 2)
                    View.VISIBLE else View.GONE
            }
        }
    }

    class HomeworkTitleHolder(ctx: Context, parent: ViewGroup)
        : BaseRecyclerViewHolder<CloudHomework>(ctx, parent) {

        override fun layoutId(): Int = R.layout.item_filter_homework_title

        override fun initListener() {
            super.initListener()
            itemView.findViewById<CheckBox>(R.id.cb_select_all).setOnClickListener { view ->
                onItemChildViewClick(view, 0)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        override fun update(data: CloudHomework?) {
            if (data == null) return

            val c = Calendar.getInstance()

            // The month comes from commitTime in the default time zone. Calendar.MONTH is
            // zero-based, so a June timestamp gives 5 + 1, shown as "6月份作业".
            c.timeInMillis = data.commitTime

            itemView.run {
                findViewById<FontTextView>(R.id.tv_homework_month).text =
                        (c.get(Calendar.MONTH) + 1).toString() + "月份作业"

                findViewById<CheckBox>(R.id.cb_select_all).apply {
                    isChecked = data.isChecked

                    // The label follows the state: a checked title shows the cancel-select-all
                    // text, and an unchecked one shows select-all.
                    setText(if (data.isChecked) {
                        R.string.cancel_selected_all
                    } else {
                        R.string.selected_all
                    })
                }
            }
        }
    }

}
