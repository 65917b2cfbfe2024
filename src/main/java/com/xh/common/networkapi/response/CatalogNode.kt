package com.xh.common.networkapi.response

/**
 * A textbook / workbook catalog node as the backend sends it: a tree through children, with the
 * student's question counts under it.
 */
class CatalogNode {
    var catalogId: String? = null
    var catalogName: String? = null
    var onlineQuestionCount: Int = 0
    var offlineQuestionCount: Int = 0
    var children: List<CatalogNode>? = null

    companion object {
        /** The tree as rows: each top-level node as a header, its descendants depth-first under it. */
        fun flatten(nodes: List<CatalogNode>?): MutableList<WorkCatalog> {
            val rows = mutableListOf<WorkCatalog>()
            fun add(node: CatalogNode, topLevel: Boolean) {
                rows.add(WorkCatalog(node.catalogId, node.catalogName, !node.children.isNullOrEmpty(), topLevel))
                node.children?.forEach { add(it, false) }
            }
            nodes?.forEach { add(it, true) }
            return rows
        }
    }
}
