package com.xh.gqstu.main.ui

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.IntegralInfoDto

/** The points record list; rows with an empty id are day separators. */
interface IRecordListView : BaseRefreshListView<IntegralInfoDto> {
    fun notifyView(totalIntegral: Int)
}
