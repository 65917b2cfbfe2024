package com.xh.common.networkapi.response

/** One exam's result: rank, counts, score, the student's answers and the questions' content. */
class ExamQuestionInfoEntity {
    var classRank: Int = 0
    var wrongQuestionCount: Int = 0
    var weaknessNodeCount: Int = 0
    var score: Double = 0.0
    var questionInfoDtoList: List<QuestionInfoDto> = ArrayList()
    var questionResultList: List<JudgeQuestion> = ArrayList()

    /** The student's answer to one question. right: 1 right, 0 wrong. */
    class QuestionInfoDto {
        var questionId: String = ""
        var parentQuestionId: String = ""
        var layoutType: Int = 0
        var answerUrlList: List<String>? = null
        var answerList: List<String>? = null
        var isExistLectrue: Boolean = false
        var maxScore: Double = 0.0
        var score: Double = 0.0
        var right: Int = 0
    }
}
