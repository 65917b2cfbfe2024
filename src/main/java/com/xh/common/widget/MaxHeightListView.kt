/*
 * Caps the measured height at a dimension resource, so short lists wrap their items and long ones
 * scroll inside the cap.
 */
package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView
import com.xh.common.R

/** ListView that grows with its items up to a maximum height, then scrolls. */
class MaxHeightListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {

    private val maxHeight = context.resources.getDimensionPixelSize(R.dimen.common_list_max_height)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(heightMeasureSpec)
        // UNSPECIFIED gives no usable size, so the cap alone applies; otherwise the smaller of the
        // parent size and the cap applies, passed on as AT_MOST.
        val limit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST))
    }
}
