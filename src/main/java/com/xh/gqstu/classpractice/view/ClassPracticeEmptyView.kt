/*
 * Supplies the layout id view_empty_class_practice to its base frame layout and lets callers put
 * any tip text, null included, into the tv_tip label inside it.
 */
package com.xh.gqstu.classpractice.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R

class ClassPracticeEmptyView : BaseFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    override fun layoutId(): Int {
        return R.layout.view_empty_class_practice
    }

    fun setTip(tip: String?) {
        findViewById<TextView>(R.id.tv_tip)?.text = tip
    }
}
