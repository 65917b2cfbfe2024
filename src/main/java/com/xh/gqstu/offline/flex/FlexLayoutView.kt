/*
 * Renders a list of FlexItem as rounded text chips in a wrapping flexbox, rebuilding every child
 * on each update call. A chip's colors depend on its kind: placeholder, trailing arrow, mastery,
 * or otherwise a wrong reason. Clicks go to the single listener from setOnChildViewClickListener,
 * which is looked up at click time, so it may be set before or after update.
 */
package com.xh.gqstu.offline.flex

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.xh.common.ext.dp2px

/**
 * A wrapping row of tag chips (mastery, wrong reasons, a placeholder or a trailing ">"); a tap on
 * any chip is reported with the chip's item, index and view.
 */
class FlexLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {

    private var listener: ((FlexItem, Int, View) -> Unit)? = null

    init {
        // Chips flow onto new lines instead of shrinking or overflowing a single line.
        flexWrap = FlexWrap.WRAP
    }

    fun setOnChildViewClickListener(listener: (FlexItem, Int, View) -> Unit) {
        this.listener = listener
    }

    fun update(list: MutableList<FlexItem>?) {
        // Old chips are dropped first, so a null list leaves the view empty.
        removeAllViews()
        list?.forEachIndexed { index, item ->
            val chip = TextView(context)
            chip.gravity = Gravity.CENTER
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val h = 12f.dp2px()
            val v = 4f.dp2px()
            chip.setPadding(h, v, h, v)
            val (textColor, bgColor) = when {
                item.id == FlexItem.EMPTY -> Color.parseColor("#999999") to Color.parseColor("#F0F0F0")
                item.id == FlexItem.END -> Color.parseColor("#3684F7") to Color.TRANSPARENT
                // Checked after EMPTY and END, so every other non-null id counts as mastery; a
                // null id falls to the last branch.
                item.isMastery -> Color.parseColor("#FA9D00") to Color.parseColor("#FFF3E0")
                else -> Color.parseColor("#3684F7") to Color.parseColor("#E8F1FE")
            }
            // The placeholder shows its own text if it has any, and the default label otherwise.
            // Other chips show their text, which is blank when it is null.
            chip.text = if (item.id == FlexItem.EMPTY) item.text ?: "添加标签" else item.text
            chip.setTextColor(textColor)
            chip.background = GradientDrawable().apply {
                cornerRadius = 14f.dp2px().toFloat()
                setColor(bgColor)
            }
            // The index is the item's position in the list given to update.
            chip.setOnClickListener { listener?.invoke(item, index, it) }
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, v, 8f.dp2px(), v)
            addView(chip, lp)
        }
    }
}
