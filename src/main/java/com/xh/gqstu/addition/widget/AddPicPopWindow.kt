/*
 * Bottom popup with a handwriting option and a photo option, where the photo option and its
 * separator show only when MmkvUtils.isOfflineQuestion() is true. Each option calls the matching
 * callback method and then dismisses. Showing and dismissing also fade the host Activity window's
 * alpha between 1.0 and the alpha field over 200 ms. All setup runs once from init, so the
 * offline-question flag is read only at construction.
 */
package com.xh.gqstu.addition.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.R

class AddPicPopWindow(val context: Context, val callback: IAddPicPopWindowCallback) : PopupWindow() {
    protected var mRootView: View? = null
    /**
     * Dimmed window alpha used by showAtLocation and dismiss; init sets it to 0.75f after
     * initView.
     */
    var alpha: Float = 0.toFloat()

    init {
        initView()
        alpha = 0.75f


    }

    private fun initView() {
        mRootView = LayoutInflater.from(context).inflate(R.layout.pop_add_pic, FrameLayout(context), false)

        if (mRootView == null) {
            dismiss()
            return
        }
        // The photo entry and the separator on the next line follow the same flag, so they are
        // hidden or shown together.
        mRootView?.findViewById<TextView>(R.id.tv_photo)?.visibility = if (MmkvUtils.isOfflineQuestion()) View.VISIBLE else View.GONE
        mRootView?.findViewById<View>(R.id.v_split)?.visibility = if (MmkvUtils.isOfflineQuestion()) View.VISIBLE else View.GONE
        // The animation style is set twice; the popupWindowBottom value set later is the one in
        // place when the popup is shown.
        animationStyle = R.style.PopupAnimationDown
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = mRootView
        isOutsideTouchable = true
        isFocusable = true
        // A non-null, fully transparent background together with isOutsideTouchable lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        update()
        animationStyle = R.style.popupWindowBottom
        mRootView?.findViewById<TextView>(com.paints.R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
        mRootView?.findViewById<TextView>(R.id.tv_photo)?.setOnClickListener {
            callback?.onPhotoClick()
            dismiss()
        }
        mRootView?.findViewById<TextView>(R.id.tv_handwriting)?.setOnClickListener {
            callback?.onHandwritingClick()
            dismiss()
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Fades from 1.0 down to alpha, for example 1.0 to 0.75 over 200 ms, before the popup
        // appears.
        setBackgroundAlpha(1.0f, alpha, 200)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        // Every dismiss path, including cancel and both option clicks, runs this fade from alpha
        // back to 1.0.
        setBackgroundAlpha(alpha, 1.0f, 200)
        super.dismiss()
    }

    /**
     * 设置背景灰色 duration 过渡时间
     */
    private fun setBackgroundAlpha(from: Float, to: Float, duration: Int) {
        val context = context
        // Only an Activity that is not finishing gets its window faded; any other context skips
        // the dimming.
        if (context is Activity && !context.isFinishing) {
            val window = context.window
            val lp = window.attributes
            val valueAnimator = ValueAnimator.ofFloat(from, to)
            valueAnimator.duration = duration.toLong()
            // Each frame writes lp back through window.attributes so the window applies the new
            // alpha, ending exactly at the target value.
            valueAnimator.addUpdateListener { animation ->
                lp.alpha = animation.animatedValue as Float
                window.attributes = lp
            }
            if (!valueAnimator.isRunning) {
                valueAnimator.start()
            }
        }
    }

    interface IAddPicPopWindowCallback {
        fun onHandwritingClick()
        fun onPhotoClick()
    }
}
