package com.xh.common.bean

/**
 * The stage, grade and textbook a student picked for a subject. [lineType] is the picked list:
 * 0 offline wrong questions, 1 online.
 */
data class ChooseTextbookBean(
    val subject: Int,
    val stageId: Int,
    val stageName: String? = null,
    val gradeId: Int,
    val gradeName: String? = null,
    val textbookId: Int,
    val textbookName: String? = null,
    val lineType: Int = 0
)
