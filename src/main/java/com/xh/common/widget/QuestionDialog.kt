/*
 * Opens a full-screen dialog whose black FrameLayout feeds every touch to a scale detector and a
 * gesture detector, which write scale and translation onto the ImageView inside. Glide loads the
 * picture into that view before the dialog shows. A null context or an empty url shows nothing.
 */
package com.xh.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide

object QuestionDialog {

    /**
     * Shows the picture at url full screen on black. Pinch zooms (1x to 4x), a drag moves the zoomed
     * picture, a double tap resets, a single tap closes.
     */
    @JvmStatic
    fun showPhotoViewCustomCenterDialog(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Gestures are read on the still frame and applied to the picture inside it.
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Color.BLACK)
        val image = ImageView(context)
        frame.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The scale is multiplied by the pinch factor and clamped, so 3.5 times a factor
                // of 1.5 gives 5.25 and is held at 4.
                val scale = (image.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                image.scaleX = scale
                image.scaleY = scale
                // Back at 1x the offset is cleared so the picture sits centred again.
                if (scale <= 1f) {
                    image.translationX = 0f
                    image.translationY = 0f
                }
                return true
            }
        })
        val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Confirmed only after the double-tap timeout, so a double tap resets the zoom without
            // closing the dialog.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                dialog.dismiss()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                image.scaleX = 1f
                image.scaleY = 1f
                image.translationX = 0f
                image.translationY = 0f
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
                // Returning false at 1x leaves an unzoomed picture fixed.
                if (image.scaleX <= 1f) return false
                // The scroll distances are the last position minus the new one, so subtracting
                // them moves the picture with the finger.
                image.translationX -= dx
                image.translationY -= dy
                return true
            }
        })
        frame.setOnTouchListener { _, event ->
            scaler.onTouchEvent(event)
            gestures.onTouchEvent(event)
            // Returning true keeps the frame receiving the rest of each gesture.
            true
        }
        dialog.setContentView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        Glide.with(context).load(url).into(image)
        dialog.show()
    }
}
