package com.xh.common.networkapi.response

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A catalog row: item type 0 = top-level header, 1 = content row. Only rows without sons are chosen. */
class WorkCatalog(
    var catalogId: String? = null,
    var catalogName: String? = null,
    var hasSon: Boolean = false,
    var isTopLevel: Boolean = false
) : MultiItemEntity {
    var isChecked: Boolean = false

    override val itemType: Int
        get() = if (isTopLevel) 0 else 1
}
