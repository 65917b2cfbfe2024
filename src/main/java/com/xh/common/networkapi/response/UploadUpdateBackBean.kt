package com.xh.common.networkapi.response

/** Reply of the annotation/tag update: one result per question; errorMessage null = accepted. */
class UploadUpdateBackBean {
    var questionUpdateResultDtoList: List<QuestionUpdateResultDto> = ArrayList()

    class QuestionUpdateResultDto {
        var questionId: String = ""
        var updateTime: Long = 0L
        var errorMessage: String? = null
    }
}
