/*
 * A vertical layout: a header row with the required star and the name, then a wrapping flexbox of
 * label chips. Selection lives in each LabelBean's isSelected; refresh rebuilds every chip from
 * info.labelList and getSelectDataList reads the flags back. updateData must come first, since
 * until then updateSingle does nothing and getSelectDataList is empty.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.xh.common.ext.dp2px
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean

/**
 * A titled group of selectable labels (subject, mastery, wrong reasons). Wrong reasons
 * (labelType 3) may be picked together; the other groups hold one label, which an optional group
 * (required != 1) also lets go on a second tap.
 */
class TagFlexLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The red required marker before the name.
     */
    private val needView = TextView(context)
    private val nameView = TextView(context)
    private val flexLayout = FlexboxLayout(context)
    private var info: LabelInfoBean? = null
    /**
     * The caller's switch for the marker; it shows only when this is true and the group is
     * required.
     */
    private var needVisible = true

    /** Called after a label is tapped, with the label's view, index and LabelBean. */
    var onChildViewClickListener: ((View?, Int, Any?) -> Unit)? = null

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        needView.text = "*"
        needView.setTextColor(Color.parseColor("#F6424C"))
        nameView.setTextColor(Color.parseColor("#333333"))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        header.addView(needView)
        header.addView(nameView)
        addView(header)
        flexLayout.flexWrap = FlexWrap.WRAP
        addView(flexLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private val isMultiSelect: Boolean
        get() = info?.labelType == 3

    fun updateData(info: LabelInfoBean) {
        this.info = info
        nameView.text = info.name
        needView.visibility = if (needVisible && info.required == 1) View.VISIBLE else View.GONE
        refresh()
    }

    /** Selects [bean] alone. */
    fun updateSingle(bean: LabelBean) {
        // Matches by identity or by labelId, so an equal label from another list selects the one
        // here; every other label is cleared.
        info?.labelList?.forEach { it.isSelected = it === bean || it.labelId == bean.labelId }
        refresh()
    }

    fun getSelectDataList(): List<LabelBean> = info?.labelList?.filter { it.isSelected } ?: emptyList()

    fun setNameSize(size: Float) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setNameColor(@ColorRes color: Int) {
        nameView.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setNeedVisible(visible: Boolean) {
        needVisible = visible
        // Before updateData the group is not known to be required, so the marker stays hidden.
        needView.visibility = if (visible && info?.required == 1) View.VISIBLE else View.GONE
    }

    fun setName(name: String) {
        nameView.text = name
    }

    private fun refresh() {
        // Every chip is recreated, so each click listener captures the current bean and index.
        flexLayout.removeAllViews()
        val labels = info?.labelList ?: return
        labels.forEachIndexed { index, bean ->
            val chip = TextView(context)
            chip.text = bean.labelName
            chip.gravity = Gravity.CENTER
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            chip.setPadding(16f.dp2px(), 6f.dp2px(), 16f.dp2px(), 6f.dp2px())
            chip.background = chipBackground()
            // The text colour follows the same flag as the selected state that picks the blue
            // background.
            chip.setTextColor(if (bean.isSelected) Color.WHITE else Color.parseColor("#333333"))
            chip.isSelected = bean.isSelected
            chip.setOnClickListener {
                // Wrong reasons flip freely; in another group a second tap on the chosen label
                // clears it only when the group is optional. Any other tap selects the label
                // alone, so a second tap in a required group keeps it chosen.
                if (isMultiSelect || (bean.isSelected && info?.required != 1)) {
                    bean.isSelected = !bean.isSelected
                    refresh()
                } else {
                    updateSingle(bean)
                }
                // Runs after the selection has changed and the chips are rebuilt.
                onChildViewClickListener?.invoke(it, index, bean)
            }
            val lp = FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, 8f.dp2px(), 12f.dp2px(), 0)
            flexLayout.addView(chip, lp)
        }
    }

    /**
     * Each chip gets its own drawable. The empty state set matches any state, so it is added after
     * the selected one, which would never be reached otherwise.
     */
    private fun chipBackground(): StateListDrawable {
        fun shape(color: String) = GradientDrawable().apply {
            cornerRadius = 16f.dp2px().toFloat()
            setColor(Color.parseColor(color))
        }
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), shape("#3684F7"))
            addState(intArrayOf(), shape("#F0F0F0"))
        }
    }
}
