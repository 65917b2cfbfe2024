package com.xh.gqstu.http.res

import java.io.Serializable

/** A workbook question and whether the student got it right (1) or wrong (0); sons are its sub-questions. */
class QuestionRelation : Serializable {
    var questionId: String? = null
    var parentQuestionId: String? = null
    var right: Int = 1
    var layoutType: Int = 0
    var questionIndex: Int = 0
    var sons: List<QuestionRelation>? = null
}
