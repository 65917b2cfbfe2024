/*
 * Routes a HandWritingView's edits to one change callback, fired when a stroke gesture ends with
 * changed strokes or when a geometry shape is saved.
 */
package com.xh.gqstu.addition.helper

import android.view.MotionEvent
import com.zhitongyunle.xh_handwriting.HandWritingView

object HandWritingViewBusHelper {
    /**
     * 手写板，手写change传递
     */
    fun bindHWChange(hw: HandWritingView, hwChange: (HandWritingView) -> Unit) {
        hw.setMotionEventCallback {
            val action = it.actionMasked
            // Fires only for gesture-ending actions while the view is not editable and reports a
            // stroke change, so other moves are ignored.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == 212) && !hw.isEditable && hw.isStrokeChange) {
                hwChange.invoke(hw)
            }
        }
        hw.geometryViewListener = object : HandWritingView.IGeometryViewListener {
            override fun onSaveGeometry(handWritingView: HandWritingView) {
                hwChange.invoke(hw)
            }

            // A cancelled shape triggers no callback.
            override fun onCancelGeometry(handWritingView: HandWritingView) {
            }

        }
    }
}
