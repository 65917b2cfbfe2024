/*
 * Shows a drop-down popup with two choices, wrong items or all items, and reports picks through
 * onItemClickListener. The showAll flag picks which option starts selected. A click dismisses the
 * popup, updates the selection locally and then reports the choice. Because dismiss reports
 * DISMISS itself, each click delivers DISMISS before WRONG or ALL.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R

class WrongPopupWindow(context: Context, var showAll: Boolean = true) : PopupWindow(context) {

    var onItemClickListener: ((Int) -> Unit)? = null

    companion object {
        val WRONG: Int = 0
        val ALL: Int = 1

        val DISMISS: Int = 2
    }

    init {
        // 设置外部是否可触摸
        isOutsideTouchable = true

        // 设置是否可获取焦点
        isFocusable = true

        // A non-null background lets outside touches close the popup on older Android releases.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = LayoutInflater.from(context).inflate(R.layout.wrong_popup, LinearLayout(context), false)
        contentView = view

        val wrong = view.findViewById<FontAdjustTextView>(R.id.wrong)
        val all = view.findViewById<FontAdjustTextView>(R.id.all)
        if (this.showAll) all.isSelected = true else wrong.isSelected = true

        wrong.shakeClickNoMsg {
            dismiss()
            wrong.isSelected = true
            all.isSelected = false
            onItemClickListener?.invoke(WRONG)
        }

        all.shakeClickNoMsg {
            dismiss()
            wrong.isSelected = false
            all.isSelected = true
            onItemClickListener?.invoke(ALL)
        }
    }

    override fun dismiss() {
        super.dismiss()
        onItemClickListener?.invoke(DISMISS)
    }

    fun show(view: View) {
        view.post {
            // Posting defers reading the anchor's width until the queued runnable runs. The x
            // offset puts the popup's left edge dp_190 to the left of the anchor's right edge.
            showAsDropDown(view, view.width - view.context.resources.getDimensionPixelOffset(R.dimen.dp_190), 0)
        }
    }
}
