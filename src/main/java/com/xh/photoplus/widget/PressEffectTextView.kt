/*
 * Overrides the press-state hook to set alpha 0.6 while pressed and 1 on release, which overwrites
 * any alpha set elsewhere on the view.
 */
package com.xh.photoplus.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView that dims while pressed. */
class PressEffectTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        alpha = if (pressed) 0.6f else 1f
    }
}
