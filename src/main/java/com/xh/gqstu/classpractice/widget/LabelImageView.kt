/*
 * Draws the view's content description as a label centred over the image. The label is white while
 * the view is selected and blue otherwise. setSelected redraws the view so the colour follows the
 * selection.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Icon button of the class-practice and review screens: draws its content description as its label. */
class LabelImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        // 13sp in pixels; scaledDensity makes the label follow the user's font scale.
        textSize = 13 * resources.displayMetrics.scaledDensity
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = contentDescription ?: return
        paint.color = if (isSelected) 0xFFFFFFFF.toInt() else 0xFF3684F7.toInt()
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text is vertically centred.
        canvas.drawText(label.toString(), width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
