package com.xh.common.networkapi.response

/** One class training (type 1 = exam); dataSource 1 opens the exam detail, else the question list. */
class Train {
    var examId: String? = null
    var examName: String? = null
    var subjectId: Int? = null
    var subjectName: String? = null
    var sourceName: String? = null
    var typeName: String? = null
    var type: Int = 0
    var examTime: Long? = null
    var score: Double? = null
    var dataSource: Int? = null
}
