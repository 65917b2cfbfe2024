/*
 * Supplies a new swipe ViewBinderHelper on each call, set so that only one swipe row can be open
 * at once.
 */
package com.xh.gqstu.offline.adapter

import com.chauthai.swipereveallayout.ViewBinderHelper

/**
 * *****************************************
 * 离线列表 ViewBinderHelper提供者
 * *****************************************
 */
object ViewBinderHelperProvider:()-> ViewBinderHelper{

    override fun invoke(): ViewBinderHelper {
        return createHelper()
    }

    /**
     * 创建默认viewBinderHelper
     */
    private fun createHelper(): ViewBinderHelper {
        val binderHelper = ViewBinderHelper()
        // Opening one row closes any other open row that this helper manages.
        binderHelper.setOpenOnlyOne(true)
        return binderHelper
    }

}
