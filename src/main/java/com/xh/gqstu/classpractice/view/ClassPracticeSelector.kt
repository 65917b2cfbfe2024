/*
 * Drives a filter drawer for class practice lists, in which the user picks a classification, a
 * subject, a data source, one or more practice types and a time range. The constructor inflates
 * the layout into the drawer's child, attaches a tag adapter and a listener to each tag group,
 * then marks tags from currentSelect, a working copy of defSelection. Tag listeners and the
 * calendar dialog edit only currentSelect. Confirming resolves the time range, copies the result
 * back into the shared defSelection and passes it to the callback, while cancelling or pressing
 * back discards the edits.
 */
package com.xh.gqstu.classpractice.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontTextView
import com.xh.common.ext.fromHtml
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.CollectFlowTagView
import com.xh.common.widget.WrongTimeSelectDialog
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import com.xh.xhcore.common.http.strategy.LogUtils
import java.util.Date

class ClassPracticeSelector(
    val mContext: FragmentActivity,
    val parent: ViewGroup,
    val filterRes: ClassTrainFilterRes,
    val defSelection: ClassPracticeSelection,
    val callback: SelectionsCallback<ClassPracticeSelection>
) {

    /**
     * The parent must sit directly inside a DrawerLayout, otherwise this cast throws during
     * construction.
     */
    private val mDrawerLayout: DrawerLayout = parent.parent as DrawerLayout

    /**
     * A separate copy, so that edits made before confirming leave defSelection as it was.
     */
    var currentSelect: ClassPracticeSelection = ClassPracticeSelection().copyData(defSelection)

    private val contentView by lazy {
        // Inflating with a root attaches the layout to parent and returns parent, so the later
        // findViewById calls search the whole parent.
        LayoutInflater.from(mContext)
            .inflate(R.layout.layout_class_practice_selector, parent)
    }

    private val classificationAdapter by lazy {
        // Three fixed classification entries with indices 1, 2 and 3; entry 1 starts selected,
        // matching the default classification of 1.
        val status = ArrayList<IndexDto>()
        status.add(IndexDto(1, "智慧作业本", true))
        status.add(IndexDto(2, "周末练", false))
        status.add(IndexDto(3, "测试", false))
        WrongBookTagAdapter(mContext, status)
    }

    private val subjectAdapter by lazy {
        val subjects = ArrayList<IndexDto>()
        // The leading entry with index -1 stands for no subject filter and matches the default
        // subjectId of -1.
        subjects.add(IndexDto(-1, "全部", true))
        filterRes.subjectList.forEach { bean ->
            subjects.add(IndexDto(bean.subjectId, bean.subjectName))
        }

        WrongBookTagAdapter(mContext, subjects)
    }

    private val sourceAdapter by lazy {
        val subjects = ArrayList<IndexDto>()
        subjects.add(IndexDto(-1, "全部", true))
        // When dataSource is null, only the index -1 entry remains.
        filterRes.dataSource?.forEach { bean ->
            subjects.add(IndexDto(bean.sourceId, bean.sourceName))
        }

        WrongBookTagAdapter(mContext, subjects)
    }

    private val typeAdapter by lazy {
        // No "all" entry here, and adapter positions follow the order of classTrainType, which the
        // type listener depends on.
        val types = ArrayList<IndexDto>()
        filterRes.classTrainType?.forEach { type ->
            types.add(IndexDto(type.classTrainId, type.classTrainName))
        }
        WrongBookTagAdapter(mContext, types)
    }

    private val timeListAdapter by lazy {
        val timeList = ArrayList<IndexDto>()
        // Each index is a day count that buildTimeFromType turns into a range.
        timeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        timeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        timeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))

        WrongBookTagAdapter(mContext, timeList)
    }

    /**
     * Order matters: views and listeners must exist before update() copies currentSelect onto the
     * tag flags.
     */
    init {
        initContentView()
        initSelectBean()
        update()
    }

    /**
     * 重置
     */
    private fun reset() {
        // Drops every unconfirmed edit by copying defSelection again, then redraws all groups to
        // match.
        currentSelect = ClassPracticeSelection().copyData(defSelection)
        update()
    }

    /**
     * 初始化主界面
     */
    private fun initContentView() {
        contentView.findViewById<FontTextView>(R.id.tv_cancel)
            .shakeClickNoMsg { onCancel() }

        contentView.findViewById<FontTextView>(R.id.tv_finish)
            .shakeClickNoMsg { onConfirm() }

        contentView.findViewById<ImageView>(R.id.iv_calendar)
            .shakeClickNoMsg { onCalendar() }

        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // 当状态改变时调用
                LogUtils.d("onDrawerStateChanged")
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // 当抽屉被滑动的时候调用此方法
                LogUtils.d("onDrawerSlide")
            }

            override fun onDrawerClosed(drawerView: View) {
                // 当抽屉关闭时调用
                LogUtils.d("onDrawerClosed")
            }

            override fun onDrawerOpened(drawerView: View) {
                // Once opened, the drawer is locked open, so it cannot be dismissed by swiping.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
                // 抽屉打开时锁定为打开状态
            }
        })
    }

    private fun initSelectBean() {
        initClassificationSelect()
        initSubjectSelect()
        initTypeSelect()
        initSourceSelect()
        initTimeSelect()
    }

    private fun update() {
        updateClassificationSelect()
        updateSourceSelect()
        updateSubjectSelect()
        updateTypeSelect()
        updateTimeSelect()
    }

    private fun initClassificationSelect() {
        val classificationView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_classification)
        classificationView.setmTagCheckMode(1)
        classificationView.adapter = classificationAdapter
        classificationAdapter.notifyDataSetChanged()

        classificationView.setOnTagSelectListener { _, selectedList ->
            selectedList.firstOrNull()?.let {
                // Only the first selected position is used, stored as the entry's index rather
                // than its position.
                currentSelect.classification = classificationAdapter.getItem(it).index
            }
        }
    }

    private fun initSubjectSelect() {
        val subjectView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_subject)
        subjectView.setmTagCheckMode(1)
        subjectView.adapter = subjectAdapter
        subjectAdapter.notifyDataSetChanged()

        subjectView.setOnTagSelectListener { _, selectedList ->
            selectedList.firstOrNull()?.let {
                currentSelect.subjectId = subjectAdapter.getItem(it).index
            }
        }
    }

    private fun initSourceSelect() {
        val sourceView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_source)
        sourceView.setmTagCheckMode(1)
        sourceView.adapter = sourceAdapter
        sourceAdapter.notifyDataSetChanged()

        sourceView.setOnTagSelectListener { _, selectedList ->
            selectedList.firstOrNull()?.let {
                currentSelect.dataSource = sourceAdapter.getItem(it).index
            }
        }
    }

    private fun updateClassificationSelect(classification: Int = currentSelect.classification) {
        classificationAdapter.list.forEach {
            it.selected = it.index == classification
        }
        classificationAdapter.notifyDataSetChanged()
    }

    private fun updateSubjectSelect(selectSubjectId: Int = currentSelect.subjectId) {
        subjectAdapter.list.forEach {
            it.selected = it.index == selectSubjectId
        }
        subjectAdapter.notifyDataSetChanged()
    }

    private fun updateSourceSelect(dataSource: Int = currentSelect.dataSource) {
        sourceAdapter.list.forEach { dto ->
            dto.selected = dto.index == dataSource
        }
        sourceAdapter.notifyDataSetChanged()
    }

    private fun initTypeSelect() {
        val typeView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_type)
        typeView.setmTagCheckMode(2)
        typeView.isAll = false
        typeView.adapter = typeAdapter
        subjectAdapter.notifyDataSetChanged()

        typeView.setOnTagSelectListener { _, selectedList ->
            val allType = filterRes.classTrainType
            val curSelect = currentSelect

            // Positions index straight into classTrainType, the same list typeAdapter was built
            // from; positions past its end are dropped by filterNotNull.
            curSelect.type = selectedList.map { allType?.getOrNull(it)?.classTrainId }.filterNotNull()
        }
    }

    /**
     * A tag is marked when its index occurs in the type list, so several tags can be selected
     * together.
     */
    private fun updateTypeSelect(type: List<Int> = currentSelect.type) {
        typeAdapter.list.forEach { dto ->
            dto.selected = type.find { it == dto.index } != null
        }
        typeAdapter.notifyDataSetChanged()
    }

    private fun initTimeSelect() {
        val timeView = contentView.findViewById<CollectFlowTagView>(R.id.flow_choose_time)
        timeView.setmTagCheckMode(3)
        timeView.adapter = timeListAdapter
        timeListAdapter.notifyDataSetChanged()

        timeView.setOnTagSelectListener { _, selectedList ->
            if (selectedList.isNullOrEmpty()) {
                currentSelect.selectTimeType = -2
            } else {
                currentSelect.selectTimeType = timeListAdapter.getItem(selectedList[0])?.index
                        ?: -2
            }

            // Called without an adapter, so only the custom-range text changes; for any value
            // other than -1 it is blanked.
            updateTimeSelectView(contentView.findViewById(R.id.tv_custom_time), currentSelect.selectTimeType)
        }
    }

    private fun updateTimeSelect(
        selectTimeType: Int = currentSelect.selectTimeType,
        timeInterval: Pair<Long, Long> = currentSelect.timeInterval
    ) {
        val timeTextView = contentView.findViewById<TextView>(R.id.tv_custom_time)

        updateTimeSelectView(timeTextView, selectTimeType, timeInterval, timeListAdapter)
    }

    private fun updateTimeSelectView(
        timeTextView: TextView,
        selectTimeType: Int,
        timeInterval: Pair<Long, Long>? = null,
        timeAdapter: WrongBookTagAdapter? = null
    ) {
        // -1 表示自定义时间区间
        if (selectTimeType == -1) {
            timeInterval?.let {
                val startTime = TimeUtils.getYearMonthDayFromDate(Date(it.first), "-")
                val endTime = TimeUtils.getYearMonthDayFromDate(Date(it.second), "-")
                // For example, a range stored as two millisecond values is formatted as two
                // year-month-day strings joined by "-" and placed into the string resource as
                // HTML.
                timeTextView.text =
                    String.format(mContext.getString(R.string.start_and_end_time_format), startTime, endTime).fromHtml()
            }

            timeAdapter?.let { adapter ->
                adapter.list?.forEach { it.selected = false }
                adapter.notifyDataSetChanged()
            }
        } else {
            timeTextView.text = " "
            timeAdapter?.let { adapter ->
                adapter.list?.forEach { it.selected = it.index == selectTimeType }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun onCalendar() {
        val wrongTimeSelectDialog = WrongTimeSelectDialog(mContext, 1)

        // The dialog is prefilled only when a custom range is already in effect.
        if (currentSelect.selectTimeType == -1) {
            wrongTimeSelectDialog.setStartAndEnd(currentSelect.timeInterval.first, currentSelect.timeInterval.second)
        }

        wrongTimeSelectDialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
            override fun sure(startMs: Long, endMs: Long) {
                // Choosing dates switches to the custom type -1, and updateTimeSelect then clears
                // the preset tags.
                currentSelect.selectTimeType = -1
                currentSelect.timeInterval = startMs to endMs
                updateTimeSelect()
            }

            override fun cancel(obj: Any?) {
            }
        })

        wrongTimeSelectDialog.show()
    }

    private fun onCancel() {
        reset()

        callback.onCancel()
    }

    /**
     * Returns true, consuming the back press, only while the right-hand drawer is open, and in
     * that case it cancels like the cancel button.
     */
    fun onBack(): Boolean {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            onCancel()
            return true
        }

        return false
    }

    private fun onConfirm() {
        // At least one practice type is required; if none is chosen, a toast is shown and the
        // callback is not called.
        if (currentSelect.type.isEmpty()) {
            ToastUtils.showShort("请选择题型")
            return
        }
        // Turns a preset day count into real timestamps; a custom range of -1 matches no branch
        // and keeps its dates.
        currentSelect.buildTimeFromType()
        // Writes into the caller's object, so the next reset starts from the confirmed values.
        defSelection.copyData(currentSelect)

        callback.onFinish(defSelection)
    }

    /**
     * Holds the filter state; -2 in selectTimeType means no time limit, -1 a custom range and 7,
     * 14 or 30 a range of past days.
     */
    data class ClassPracticeSelection(
        var subjectId: Int = -1,
        var type: List<Int> = mutableListOf(),
        var selectTimeType: Int = -2,
        var timeInterval: Pair<Long, Long> = 0L to System.currentTimeMillis(),
        var classification: Int = 1,
        var dataSource: Int = -1
    ) {
        /**
         * True only for classification 1.
         */
        val isSendReq: Boolean get() = 1 == classification

        fun copyData(selection: ClassPracticeSelection): ClassPracticeSelection {
            subjectId = selection.subjectId
            // The type list is copied into a new list so that the two selections do not share one
            // mutable list.
            type = mutableListOf<Int>().apply { addAll(selection.type) }
            selectTimeType = selection.selectTimeType
            timeInterval = selection.timeInterval
            classification = selection.classification
            dataSource = selection.dataSource

            return this
        }

        fun buildTimeFromType(timeType: Int = selectTimeType) {
            when (timeType) {
                -2 -> {
                    // For -2 the start is 0, which toParam later turns into having no time bounds.
                    timeInterval = 0L to System.currentTimeMillis()
                }
                7 -> {
                    timeInterval = buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(7))
                }
                14 -> {
                    timeInterval = buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(14))
                }
                30 -> {
                    timeInterval = buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(30))
                }
            }
        }

        fun buildToPair(longArray: LongArray): Pair<Long, Long> {
            // Missing elements fall back, for example an empty array gives 0 to the current time,
            // which toParam also treats as unbounded.
            val startTime = longArray.getOrNull(0) ?: 0L
            val endTime = longArray.getOrNull(1) ?: System.currentTimeMillis()

            return startTime to endTime
        }

        fun toParam() = ClassPracticeListReq().also {
            it.subjectId = subjectId
            it.type = type
            it.startTime = timeInterval.first
            it.endTime = timeInterval.second
            it.dataSource = dataSource

            // A start of 0 means no time filter, so both bounds are sent as null; for example, the
            // default selection with -2 yields null start and end times.
            if (timeInterval.first == 0L) {
                it.startTime = null
                it.endTime = null
            }
        }
    }
}
