/*
 * Builds a filter drawer inside the given LinearLayout and keeps two Filter objects: draft, which
 * the tag listeners and the date dialog edit as the user taps, and confirmed, the state the list
 * last accepted. Confirming copies draft into confirmed, lets the subclass write it into its bean
 * through writeBean, then passes currentBean to onSaveBeforeFinish and onFinish. Cancelling copies
 * confirmed back into draft and redraws. A subclass that gets a new bean from its screen calls
 * onBeanReplaced, so both filters and the tags follow that bean.
 */
package com.xh.gqstu.main.view.condition

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.fromHtml
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.CollectFlowTagView
import com.xh.common.widget.WrongTimeSelectDialog
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import java.util.Date

/**
 * The filter drawer of the wrong-question lists, inflated into [parent]: source and question type
 * (online lists only), mastery, wrong reason and time. Tags edit a draft; "确定" copies it into the
 * list's selection bean and reports it, "取消" drops it.
 */
abstract class BaseWrongBookSelector<T>(
    protected val subjectId: Int,
    private val mContext: FragmentActivity,
    parent: LinearLayout,
    protected val callback: SelectionsCallback<T>,
    private val online: Boolean
) {
    /** Picks of the drawer; timeType -2 none, 7/14/30 past days, -1 [interval]. */
    protected class Filter(
        var appFrom: Int = 0,
        var types: List<Int> = emptyList(),
        var mastery: List<Int> = emptyList(),
        var reasons: List<String> = emptyList(),
        var timeType: Int = -2,
        var interval: LongArray? = null
    ) {
        /**
         * Shallow copy: the two filters share list and array references, but the listeners here
         * assign new lists and onCalendar a new array rather than changing shared ones, so edits
         * to the draft do not reach the copy.
         */
        fun copy() = Filter(appFrom, types, mastery, reasons, timeType, interval)

        /** The time range the pick stands for now; null for none. */
        fun timeInterval(): LongArray? = when (timeType) {
            // Day-range picks are turned into a range on each call, not when the tag was tapped,
            // so onConfirm measures them at confirm time; -2 and any other value give null.
            7, 14, 30 -> TimeUtils.getCurrentTimeIntervalOfPastDays(timeType)
            -1 -> interval
            else -> null
        }
    }

    /**
     * Declared before the tag rows because Kotlin runs property initializers in order and flow()
     * looks its views up in contentView; inflated with attachToRoot false and added to parent in
     * init.
     */
    private val contentView: View = LayoutInflater.from(mContext).inflate(R.layout.layout_wrong_book_selector, parent, false)
    private var confirmed = Filter()
    private var draft = Filter()

    /**
     * Source, type and time tags carry a value as index (a source number, a dictionary id, or
     * 7/14/30), and their listeners map tapped positions to those values.
     */
    private val sources = listOf(
        IndexDto(1, ResourceUtils.getString(R.string.yunzuoye)), IndexDto(2, ResourceUtils.getString(R.string.tizhou)),
        IndexDto(3, ResourceUtils.getString(R.string.ketang)), IndexDto(4, ResourceUtils.getString(R.string.moni)),
        IndexDto(5, ResourceUtils.getString(R.string.liankao)), IndexDto(7, ResourceUtils.getString(R.string.photo_search))
    )
    private val types = DictionaryHelper.getDictionaryListByParamType(DictionaryHelper.PARAM_TYPE_QUESTION_USER_TYPE)
        .map { IndexDto(it.id, it.name) }
    private val masteryLabels = labels(MmkvUtils.KEY_MASTERY)
    private val reasonLabels = labels(MmkvUtils.KEY_WRONG_REASON)
    /**
     * Mastery and reason tags use their list position as index, so select() gets positions for
     * them; the draft keeps mastery label ids and reason label names, which showDraft maps back to
     * positions.
     */
    private val masteries = masteryLabels.mapIndexed { i, it -> IndexDto(i, it.labelName) }
    private val reasons = reasonLabels.mapIndexed { i, it -> IndexDto(i, it.labelName) }
    private val times = listOf(
        IndexDto(7, ResourceUtils.getString(R.string.past_7_days)),
        IndexDto(14, ResourceUtils.getString(R.string.past_14_days)),
        IndexDto(30, ResourceUtils.getString(R.string.past_30_days))
    )

    /**
     * An empty pick (the single tag tapped off) gives appFrom 0; no source has index 0, so
     * showDraft then marks none.
     */
    private val sourceView = flow(R.id.flow_source, sources, FLOW_SINGLE_CANCELABLE) { draft.appFrom = it.firstOrNull()?.let { p -> sources[p].index } ?: 0 }
    private val typeView = flow(R.id.flow_type, types, FLOW_MULTI) { draft.types = it.map { p -> types[p].index } }
    /**
     * Labels whose labelId is not an integer are dropped here and never reach the bean. Example:
     * labelIds "2" and "4" at positions 0 and 1; tapping position 1 gives mastery [4], and
     * showDraft maps [4] back to position 1.
     */
    private val masteryView = flow(R.id.flow_mastery, masteries, FLOW_MULTI) { sel ->
        draft.mastery = sel.mapNotNull { masteryLabels[it].labelId.toIntOrNull() }
    }
    // Reasons go by name: questions keep their wrong reasons as label names (WrongLabelDto.label).
    private val reasonView = flow(R.id.flow_reason, reasons, FLOW_MULTI) { sel -> draft.reasons = sel.map { reasonLabels[it].labelName } }
    /**
     * Tapping a day range sets timeType but keeps any earlier custom interval in draft.interval;
     * showTime hides it unless timeType is -1. Tapping the tag off gives -2.
     */
    private val timeView = flow(R.id.flow_time, times, FLOW_SINGLE_CANCELABLE) { sel ->
        draft.timeType = sel.firstOrNull()?.let { times[it].index } ?: -2
        showTime()
    }

    init {
        parent.addView(contentView)
        val onlineVisibility = if (online) View.VISIBLE else View.GONE
        // Offline drawers hide the source and type rows; their drafts keep whatever the subclass
        // passes in.
        for (id in intArrayOf(R.id.tv_source_title, R.id.flow_source, R.id.tv_type_title, R.id.flow_type)) {
            contentView.findViewById<View>(id).visibility = onlineVisibility
        }
        contentView.findViewById<View>(R.id.tv_cancel).shakeClickNoMsg { onCancel() }
        contentView.findViewById<View>(R.id.tv_finish).shakeClickNoMsg { onConfirm() }
        contentView.findViewById<View>(R.id.iv_calendar).shakeClickNoMsg { onCalendar() }
        showDraft()
    }

    /** The confirmed picks as the list's bean. */
    protected abstract fun writeBean(filter: Filter, timeInterval: LongArray?)

    protected abstract fun currentBean(): T

    /** After the list replaced its bean: the drawer shows what the bean holds. */
    protected fun onBeanReplaced(filter: Filter) {
        // confirmed takes the given object itself and draft a copy, so taps change only the draft
        // until onConfirm.
        confirmed = filter
        draft = filter.copy()
        showDraft()
    }

    private fun onConfirm() {
        // Copying keeps confirmed apart from draft; without it, later taps would change confirmed
        // too and onCancel would have nothing to restore.
        confirmed = draft.copy()
        // writeBean fills the subclass bean in place; currentBean then returns that same bean to
        // both callbacks, onSaveBeforeFinish first.
        writeBean(confirmed, confirmed.timeInterval())
        val bean = currentBean()
        callback.onSaveBeforeFinish(bean)
        callback.onFinish(bean)
    }

    private fun onCancel() {
        draft = confirmed.copy()
        showDraft()
        callback.onCancel()
    }

    private fun onCalendar() {
        val dialog = WrongTimeSelectDialog(mContext, 1)
        val interval = draft.interval
        // Only a custom range is preloaded; after a day-range pick the kept interval is not
        // offered.
        if (draft.timeType == -1 && interval != null) {
            dialog.setStartAndEnd(interval[0], interval[1])
        }
        dialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
            override fun sure(startMs: Long, endMs: Long) {
                // A chosen range makes the draft custom (-1) with a new array, and select with an
                // empty list unmarks every day-range tag.
                draft.timeType = -1
                draft.interval = longArrayOf(startMs, endMs)
                select(timeView, times, emptyList())
                showTime()
            }

            // Dismissing the dialog leaves the draft unchanged.
            override fun cancel(obj: Any?) {
            }
        })
        dialog.show()
    }

    private fun showDraft() {
        select(sourceView, sources, listOf(draft.appFrom))
        select(typeView, types, draft.types)
        // Positions are recomputed from the current label lists, because the draft holds ids and
        // names, not positions.
        select(masteryView, masteries, masteryLabels.indices.filter { masteryLabels[it].labelId.toIntOrNull() in draft.mastery })
        select(reasonView, reasons, reasonLabels.indices.filter { reasonLabels[it].labelName in draft.reasons })
        // timeType -1 and -2 match no tag, so a custom range or no pick leaves every time tag
        // unmarked.
        select(timeView, times, listOf(draft.timeType))
        showTime()
    }

    private fun showTime() {
        val text = contentView.findViewById<TextView>(R.id.tv_custom_time)
        val interval = draft.interval
        // Example: timeType -1 with interval [a, b] fills the format's two slots with a and b as
        // year-month-day joined by "-"; any other state clears the text.
        text.text = if (draft.timeType == -1 && interval != null) {
            String.format(
                mContext.getString(R.string.start_and_end_time_format),
                TimeUtils.getYearMonthDayFromDate(Date(interval[0]), "-"),
                TimeUtils.getYearMonthDayFromDate(Date(interval[1]), "-")
            ).fromHtml()
        } else {
            ""
        }
    }

    private fun flow(id: Int, tags: List<IndexDto>, mode: Int, onSelect: (List<Int>) -> Unit): CollectFlowTagView {
        val view = contentView.findViewById<CollectFlowTagView>(id)
        view.setmTagCheckMode(mode)
        view.adapter = WrongBookTagAdapter(mContext, tags)
        // The listener gets the selected positions, which each onSelect maps to values, ids or
        // names.
        view.setOnTagSelectListener { _, selected -> onSelect(selected) }
        return view
    }

    /** Marks the tags whose index is in [indexes] (positions for label tags) and redraws. */
    private fun select(view: CollectFlowTagView, tags: List<IndexDto>, indexes: List<Int>) {
        // Sets selected on every tag, so tags not in indexes are cleared, then redraws the
        // adapter.
        tags.forEach { it.selected = it.index in indexes }
        (view.adapter as WrongBookTagAdapter).notifyDataSetChanged()
    }

    /** The labels of this subject stored under [key] (labels without subjects apply to all). */
    private fun labels(key: String): List<LabelBean> =
        MmkvUtils.getLabelInfoDtoList(key)?.labelList.orEmpty().filter { label ->
            val pids = label.labelPid
            // Example: with subjectId 5, a label whose labelPid is [2, 5], empty or null is kept,
            // and one with [2, 3] is dropped; with no stored list there are no labels.
            pids.isNullOrEmpty() || pids.contains(subjectId)
        }

    private companion object {
        const val FLOW_MULTI = 2
        const val FLOW_SINGLE_CANCELABLE = 3
    }
}
