package com.xh.gqstu.http.req

/** Body of POST /api/v1/train/users/{uid}/work/question/update/cancel: mark or unmark exam questions. */
class SaveAndCancelQuestionRequest(
    var studentId: Long,
    var type: Int,
    var examId: String,
    var questionIdList: ArrayList<String>
)
