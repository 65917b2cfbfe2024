package com.xh.gqstu.http.res

/** The questions of a workbook chapter. */
class WorkQuestionInfoResponse {
    var questionRelationList: List<QuestionRelation>? = null
}
