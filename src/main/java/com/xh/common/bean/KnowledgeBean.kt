package com.xh.common.bean

/** A knowledge-point node as the knowledge list shows it; [child] holds its sub-nodes. */
open class KnowledgeBean {
    var tagCode: String = ""
    var parentTagCode: String? = null
    var tagName: String? = null
    var questionCount: Int = 0
    var notShowQuestionCount: Boolean = false
    var child: MutableList<KnowledgeBean>? = null
}
