package com.xh.gqstu.collectedquestions.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.xh.common.utils.ViewUtils

/** Draws a question view into a bitmap for the staggered list. */
object QuestionViewThumbGenerator {

    /** The view as drawn on white; a view not laid out yet is laid out at half the screen width. */
    @JvmStatic
    fun generateQuestionBitmap(view: View): Bitmap {
        if (view.width == 0 || view.height == 0) {
            val width = ViewUtils.getScreenSize(view.context).first / 2
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }
}
