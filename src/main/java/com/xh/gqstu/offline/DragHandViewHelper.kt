package com.xh.gqstu.offline

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.xh.common.ext.dp2px

/**
 * Lets the user drag [dragHandle] up and down to make the question area [target] shorter or taller,
 * between 80dp and the window height less 200dp (room left for the writing pad).
 */
class DragHandViewHelper(
    private val activity: Activity,
    private val dragHandle: ImageView,
    private val target: FrameLayout
) {
    private var startY = 0f
    private var startHeight = 0

    @SuppressLint("ClickableViewAccessibility")
    fun start() {
        dragHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.rawY
                    startHeight = target.height
                }
                MotionEvent.ACTION_MOVE -> {
                    val windowHeight = activity.window.decorView.height
                    val max = (windowHeight - 200f.dp2px()).coerceAtLeast(80f.dp2px())
                    val height = (startHeight + (event.rawY - startY)).toInt().coerceIn(80f.dp2px(), max)
                    val lp = target.layoutParams
                    lp.height = height
                    target.layoutParams = lp
                }
            }
            true
        }
    }
}
