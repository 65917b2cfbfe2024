/*
 * A TextView that fades to PRESSED_ALPHA while pressed; it defaults to the platform text view
 * style and shares the alpha constant below with the image variant.
 */
package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** TextView that dims while pressed. */
class PressEffectTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) PRESSED_ALPHA else 1f
    }
}

internal const val PRESSED_ALPHA = 0.6f
