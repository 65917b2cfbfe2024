package com.xh.common.networkapi.response

/** A textbook's catalog (catalogCoachDto tree) shown as rows after handleCatalogList. */
class TextbookCatalogResponse {
    var bookId: String? = null
    var catalogCoachDto: List<CatalogNode>? = null
    var resultList: List<WorkCatalog>? = null

    fun handleCatalogList() {
        resultList = CatalogNode.flatten(catalogCoachDto)
    }
}
