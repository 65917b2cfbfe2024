package com.xh.common.networkapi.request

/** One question asked for in QuestionInfoRequest, with the update time the app holds (0 = none). */
class QuestionContentReqBean(var questionId: String, var updateTime: Long)
