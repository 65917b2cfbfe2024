/*
 * An ImageView that sets its alpha to PRESSED_ALPHA while pressed and back to 1 otherwise, updated
 * on every drawable state change.
 */
package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** ImageView that dims while pressed. */
class PressEffectImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) PRESSED_ALPHA else 1f
    }
}
