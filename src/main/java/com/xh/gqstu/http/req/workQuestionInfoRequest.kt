package com.xh.gqstu.http.req

/** Query of GET /api/v1/train/users/{uid}/work/question/detail. */
class workQuestionInfoRequest(var catalogId: String, var bookId: String)
