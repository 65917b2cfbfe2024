/*
 * Turns a view's touch stream into either a drag or a click. ACTION_DOWN records the raw pointer
 * position and the view's translation. ACTION_MOVE starts a drag once the pointer has moved past
 * the system touch slop, then moves the view by translation, kept inside its parent by moveWithin.
 * ACTION_UP clicks only when no drag started. The fields carry this state from one event to the
 * next, so one helper tracks one gesture at a time.
 */
package com.xh.gqstu.main.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Makes a floating button draggable inside its parent; a tap without a drag runs the action. */
class PhotoDragHelper {
    private var downX = 0f
    private var downY = 0f
    private var startTranslationX = 0f
    private var startTranslationY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    fun bindDragView(view: View, onClick: () -> Unit) {
        val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        // The click listener is what performClick runs on ACTION_UP, and it also serves clicks
        // that do not come from touch.
        view.setOnClickListener { onClick() }
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startTranslationX = v.translationX
                    startTranslationY = v.translationY
                    dragging = false
                    v.isPressed = true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Comparing squared distances avoids a square root. With a slop of 8 px, a
                    // move of (5, 5) gives 50, under 64, and stays a tap. A move of (6, 6) gives
                    // 72 and starts the drag.
                    if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) {
                        dragging = true
                        v.isPressed = false
                    }
                    // Deltas are taken from raw screen coordinates against the start translation,
                    // so moving the view does not shift the reference point.
                    if (dragging) moveWithin(v, startTranslationX + dx, startTranslationY + dy)
                }
                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    if (!dragging) v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> v.isPressed = false
            }
            // Returning true consumes every event, which is why the click has to be raised by hand
            // through performClick.
            true
        }
    }

    /** Moves [v] by translation, kept inside its parent. */
    private fun moveWithin(v: View, tx: Float, ty: Float) {
        val parent = v.parent as? View
        // A view without a View parent has no bounds, so it moves freely.
        if (parent == null) {
            v.translationX = tx
            v.translationY = ty
            return
        }
        // The translation may range from -left, which puts the view against the parent's left
        // edge, to parent.width - right. For a parent 1000 wide and a view spanning 900 to 1000,
        // that range is -900 to 0. coerceAtLeast keeps the upper bound no lower than the lower one
        // when the view is wider than its parent, because coerceIn throws on an empty range.
        v.translationX = tx.coerceIn((-v.left).toFloat(), (parent.width - v.right).toFloat().coerceAtLeast(-v.left.toFloat()))
        v.translationY = ty.coerceIn((-v.top).toFloat(), (parent.height - v.bottom).toFloat().coerceAtLeast(-v.top.toFloat()))
    }
}
