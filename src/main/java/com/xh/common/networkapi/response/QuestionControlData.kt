package com.xh.common.networkapi.response

/** Per-question restrictions of a subject's book. */
class QuestionControlData {
    var collectQuestionCheckDtoList: List<CollectQuestionCheckDto>? = null
}
