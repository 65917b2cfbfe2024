package com.xh.common.bean

/**
 * A knowledge point as the server sends it (a flat list linked by parentTagCode). [level],
 * [halfType], [halfTypes] and [parentIds] are view state that KnowledgeHelper fills in.
 */
class KnowledgeChildBean : KnowledgeBean() {
    var tagIndex: Int = 0
    /** e.g. "1.2"; shown before the name when it has a dot. */
    var levelName: String = ""
    var level: Int = 0
    var halfType: Int = 0
    var halfTypes: MutableList<Int> = mutableListOf()
    var parentIds: MutableList<String> = mutableListOf()

    /** Top-level points have no parent ("0" or empty). */
    val isTopLevel: Boolean
        get() = parentTagCode.isNullOrEmpty() || parentTagCode == "0"
}
