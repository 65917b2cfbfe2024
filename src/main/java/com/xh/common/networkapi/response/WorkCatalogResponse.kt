package com.xh.common.networkapi.response

/** A workbook's catalog: the tree as sent (catalogList) and, after handleCatalogList, its rows. */
class WorkCatalogResponse {
    var bookId: String? = null
    var catalogList: List<CatalogNode>? = null
    var resultList: List<WorkCatalog>? = null

    fun handleCatalogList() {
        resultList = CatalogNode.flatten(catalogList)
    }
}
