/*
 * The detail screen's callback that receives one loaded points record for display.
 */
package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.IntegralDetail

interface IntegralDetailView : BaseView {
    fun update(data: IntegralDetail)
}
