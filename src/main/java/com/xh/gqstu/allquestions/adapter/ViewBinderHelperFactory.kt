/*
 * Builds a swipe-reveal ViewBinderHelper that keeps only one row open, closing any other open row
 * when a new one opens.
 */
package com.xh.gqstu.allquestions.adapter

import com.chauthai.swipereveallayout.ViewBinderHelper

internal object ViewBinderHelperFactory : () -> ViewBinderHelper {
    override fun invoke(): ViewBinderHelper {
        val helper = ViewBinderHelper()
        helper.setOpenOnlyOne(true)
        return helper
    }
}
