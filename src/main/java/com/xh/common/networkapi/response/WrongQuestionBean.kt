package com.xh.common.networkapi.response

import com.xh.common.bean.QuestionBean

/** A past wrong question (history list) with the student's selection, collect state and note. */
class WrongQuestionBean : QuestionBean() {
    var isSelect: Boolean? = false
    var isCollected: Boolean = false
    var note: String? = null
}
