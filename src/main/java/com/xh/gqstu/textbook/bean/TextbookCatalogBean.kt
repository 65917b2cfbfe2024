/*
 * Serializable payload tying a subject and a view mode to topic catalog entries, with optional
 * online and offline question id lists. The companion constants give questionTypeView values: 0
 * all, 1 offline, 2 online.
 */
package com.xh.gqstu.textbook.bean

import java.io.Serializable

data class TextbookCatalogBean(
    val subjectId: Int,
    var questionTypeView: Int,
    val topicCatalogList: List<TopicCatalogBean>,
    val onlineQuestionIds: List<String>? = null,
    val offlineQuestionIds: List<String>? = null,
):Serializable {
    companion object {
        private const val serialVersionUID = -36L
        const val OFFLINE_VIEW = 1
        const val ONLINE_VIEW = 2
        const val ALL_VIEW = 0
    }
}
