package com.xh.gqstu.main.view

import android.content.Context
import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R

/** Shown on the home grid while the student has no subjects with wrong questions. */
class HomeEmptyView(context: Context?) : BaseFrameLayout(context) {
    override fun layoutId(): Int = R.layout.view_home_empty
}
