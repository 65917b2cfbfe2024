package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.xh.common.R

/** FrameLayout raised on a shadow (a white panel unless the layout gives a background). */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        if (background == null) setBackgroundResource(R.color.common_white)
        elevation = context.resources.getDimension(R.dimen.common_shadow_elevation)
    }
}
