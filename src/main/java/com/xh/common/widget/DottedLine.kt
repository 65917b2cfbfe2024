package com.xh.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.xh.common.R

/**
 * Dashed vertical connector of a tree row. Half type: 0 whole height (a middle sibling, or a
 * guide column with more siblings below), 1 from the row's centre down (first sibling), 2 from the
 * top to the centre (last sibling), 3 nothing (only child, or a guide column with nothing below).
 */
class DottedLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.resources.getColor(R.color.common_dotted_line)
        strokeWidth = context.resources.getDimension(R.dimen.common_dotted_width)
        val dash = context.resources.getDimension(R.dimen.common_dotted_dash)
        pathEffect = DashPathEffect(floatArrayOf(dash, dash), 0f)
    }
    private var halfType = 0
    private var lineX = -1
    private var centerY = -1

    /** lineX: the line's distance from the left; centerY: the row centre from the top (px). */
    fun setSpace(lineX: Int, centerY: Int) {
        this.lineX = lineX
        this.centerY = centerY
        invalidate()
    }

    fun setHalfType(type: Int) {
        halfType = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val x = (if (lineX >= 0) lineX else width / 2).toFloat()
        val cy = (if (centerY >= 0) centerY else height / 2).toFloat()
        when (halfType) {
            0 -> canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            1 -> canvas.drawLine(x, cy, x, height.toFloat(), paint)
            2 -> canvas.drawLine(x, 0f, x, cy, paint)
        }
    }
}
