package com.xh.common.networkapi.response

/** Shield codes: 1 no detail, 2 and 4 answer hidden, 3 no micro-lecture. */
class CollectQuestionCheckDto {
    var questionId: String? = null
    var shieldList: List<Int>? = null
}
