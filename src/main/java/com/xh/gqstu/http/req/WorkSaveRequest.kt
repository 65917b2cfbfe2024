package com.xh.gqstu.http.req

import com.xh.gqstu.http.res.QuestionRelation
import java.io.Serializable

/** Body of POST /api/v1/train/users/{uid}/work/save: a workbook chapter with its marked questions. */
class WorkSaveRequest(
    var bookId: String?,
    var catalogId: String?,
    var catalogName: String?,
    var termId: Int,
    var subjectId: Int
) : Serializable {
    var questionRelationList: List<QuestionRelation>? = null
}
