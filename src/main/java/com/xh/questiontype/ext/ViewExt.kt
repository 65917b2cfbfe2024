package com.xh.questiontype.ext

import android.view.View

object ViewExt {
    /** Runs [block] when the view is clicked. */
    fun View.onClick(block: (View) -> Unit) {
        setOnClickListener { block(it) }
    }
}
