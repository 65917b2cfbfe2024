/*
 * Request payload: optional offline answer and experience, plus a required question id and numeric
 * subject id.
 */
package com.xh.gqstu.addition.bean

import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.QuestionExperience

data class AdditionReq(
    var offlineQuestionAnswer: OfflineQuestionAnswer?,
    var questionExperience: QuestionExperience?,
    var questionId: String,
    var subjectId: Int
)
