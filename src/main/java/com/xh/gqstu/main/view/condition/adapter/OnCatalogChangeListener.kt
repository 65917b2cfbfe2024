package com.xh.gqstu.main.view.condition.adapter

import com.xh.common.bean.CatalogLevelBean

interface OnCatalogChangeListener {
    /** [isClick] is false only for the adapter's automatic first selection. */
    fun onCatalogChange(bean: CatalogLevelBean, catalogIds: List<String>, isClick: Boolean)

    /** The catalog to open is not in the list. */
    fun onWithoutCatalog()
}
