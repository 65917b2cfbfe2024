package com.xh.common.bean

/** A textbook catalog node with the counts of offline and online wrong questions linked to it. */
open class CatalogLevelBean {
    var catalogId: String = ""
    var catalogName: String? = null
    var offlineQuestionCount: Int = 0
    var onlineQuestionCount: Int = 0
}
