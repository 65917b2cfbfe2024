package com.xh.gqstu.classpractice.view

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.common.networkapi.response.WorkFilterResponse

/**
 * 选择专有教材目录
 */
interface ChooseZYJView : BaseView {
    /** The chapters of the chosen book (null or empty: none). */
    fun update(workCatalogList: List<WorkCatalog>?)

    /** Terms, subjects and textbooks to choose from, with the defaults. */
    fun update(data: WorkFilterResponse)
}
