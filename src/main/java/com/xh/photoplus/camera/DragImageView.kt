/*
 * Drags the image by adding each move's finger delta to its translation, then clamps the
 * translation so the view stays within its parent.
 */
package com.xh.photoplus.camera

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/** An image the user can drag; it is kept inside its parent. */
class DragImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Raw screen coordinates, because event.x is relative to the view, which itself moves during
     * the drag.
     */
    private var lastX = 0f
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                translationX += event.rawX - lastX
                translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
                resetDimension()
            }
        }
        return true
    }

    /** Re-reads the parent's size (e.g. after a rotation) and pulls the view back inside it. */
    fun resetDimension() {
        val parent = parent as? View ?: return
        // The range is -left..parent.width - right, so left 100 and right 300 in a 1000-wide
        // parent give -100..700. The coerceAtLeast keeps the upper bound from falling below the
        // lower one when the view is wider than its parent.
        translationX = translationX.coerceIn(-left.toFloat(), (parent.width - right).toFloat().coerceAtLeast(-left.toFloat()))
        translationY = translationY.coerceIn(-top.toFloat(), (parent.height - bottom).toFloat().coerceAtLeast(-top.toFloat()))
    }
}
