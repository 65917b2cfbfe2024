package com.xh.common.networkapi.response

/** One label; labelPid holds the subject ids it applies to. */
class LabelBean(
    var labelId: String = "",
    var labelName: String = "",
    var labelPid: MutableList<Int?>? = mutableListOf(),
    var subjectId: Int? = null
) {
    var isSelected: Boolean = false
}
