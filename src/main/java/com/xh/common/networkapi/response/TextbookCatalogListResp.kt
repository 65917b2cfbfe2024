package com.xh.common.networkapi.response

import com.xh.common.bean.CatalogLevelChildBean

/** A textbook's catalog with question counts per node (same reply as TextbookCatalogResponse). */
class TextbookCatalogListResp {
    var bookId: String? = null
    var catalogCoachDto: List<CatalogLevelChildBean>? = null
}
