package com.xh.common.networkapi.response

/** One subject on the home grid with its wrong-question counts. */
class SubjectCountDto {
    var subjectId: Int = 0
    var subjectName: String? = null
    /** Online plus offline questions. */
    var questionCount: Int = 0
    var offlineWrongCount: Int = 0
}
