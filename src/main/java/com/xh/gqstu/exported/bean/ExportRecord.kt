package com.xh.gqstu.exported.bean

/** One export the student made: the generated file and what it holds. */
class ExportRecord {
    var exportId: String? = null
    var fileName: String? = null
    var fileUrl: String? = null
    var subjectId: Int = 0
    var subjectName: String? = null
    var exportFormat: String? = null
    var questionCount: Int = 0
    var createTime: Long = 0
}
