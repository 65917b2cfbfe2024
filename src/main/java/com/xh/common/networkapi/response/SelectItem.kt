package com.xh.common.networkapi.response

/** The chosen term, subject and textbook of the workbook chooser. */
class SelectItem {
    var termId: Int? = null
    var termName: String? = null
    var subjectId: Int? = null
    var subjectName: String? = null
    var textBookId: Int? = null
    var textBookName: String? = null
}
