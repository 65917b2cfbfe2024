/*
 * Builds a popup menu whose content is a vertical LinearLayout of TextViews on a rounded
 * GradientDrawable. init or initParams runs build, which replaces the content view and the item
 * list. setCheckStatusColors then recolours the built items. setBackgroundColor both stores the
 * panel colour for the next build and recolours a panel already built. A tap on an item calls
 * whatever listener is set at that moment with the item's index, so the listener may be set before
 * or after building.
 */
package com.xh.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.xh.common.R

/**
 * Popup menu of text options on a rounded panel. Call [setBackgroundColor] before [init] or
 * [initParams]; those build the items, the one at selectedIndex (-1: none) shown in the checked
 * colour. A tap on an item reports its index to the item click listener; callers dismiss.
 */
class OptionsPopupWindow : PopupWindow() {

    private var panelColor = Color.parseColor("#333333")
    private var itemViews = listOf<TextView>()
    private var onItemClick: ((Int) -> Unit)? = null

    fun setBackgroundColor(color: Int) {
        panelColor = color
        (contentView?.background as? GradientDrawable)?.setColor(color)
    }

    fun init(context: Context?, items: List<String>, selectedIndex: Int) {
        // A null context returns without building, leaving any earlier content in place.
        build(context ?: return, items, selectedIndex, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Like [init] with no selected item and a fixed width in pixels. */
    fun initParams(context: Context?, items: List<String>, width: Int) {
        build(context ?: return, items, -1, width)
    }

    /** colors: [checked colour, normal colour] of the item text. */
    fun setCheckStatusColors(colors: IntArray) {
        // The selected state must come first: a ColorStateList takes the first matching state set,
        // and the empty set matches every view. Only the first and last entries are read, so a
        // one-entry array gives both states one colour, and an empty array fails at colors[0].
        val states = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(colors[0], colors[colors.size - 1])
        )
        // Applies only to items already built; a later build puts back the default colours.
        itemViews.forEach { it.setTextColor(states) }
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    private fun build(context: Context, items: List<String>, selectedIndex: Int, width: Int) {
        val res = context.resources
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        val padV = res.getDimensionPixelSize(R.dimen.common_popup_padding_vertical)
        panel.setPadding(0, padV, 0, padV)
        panel.background = GradientDrawable().apply {
            setColor(panelColor)
            cornerRadius = res.getDimension(R.dimen.common_popup_corner)
        }
        val padH = res.getDimensionPixelSize(R.dimen.common_popup_padding_horizontal)
        val itemHeight = res.getDimensionPixelSize(R.dimen.common_popup_item_height)
        itemViews = items.mapIndexed { index, text ->
            TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padH, 0, padH, 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.common_popup_text_size))
                setTextColor(ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(res.getColor(R.color.common_primary), Color.WHITE)
                ))
                // With selectedIndex -1 or out of range, no item is selected.
                isSelected = index == selectedIndex
                setOnClickListener { onItemClick?.invoke(index) }
                panel.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight))
            }
        }
        contentView = panel
        this.width = width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A transparent drawable keeps the window itself invisible so the panel's rounded corners
        // show.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
