package com.xh.questiontype.utils

import com.xh.gqstu.BuildConfig

object QTUtils {
    /** Debug logging of the question views; on in debug builds. */
    @JvmField
    val IS_DEBUG: Boolean = BuildConfig.DEBUG
}
