package com.xh.gqstu.textbook.contract

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.WorkCatalog

/** The textbook catalogue picker that links questions to a chapter. */
interface IChooseCatalogView : BaseView {
    fun update(workCatalogList: List<WorkCatalog>?)

    fun updateCancelChecked()

    fun finishView()
}
