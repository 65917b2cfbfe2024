package com.xh.common.networkapi.request

/**
 * Removes questions from the book. type 1 = offline, 2 = collected (online) questions.
 * The blend form removes online and offline ids together; categoryIdList ["-1"] means all
 * categories. The reply's data is the new update time.
 */
class DeleteCollectQuestionsReqBean(
    var subjectId: Int?,
    var questionIdList: List<String>?,
    var type: Int
) {
    var categoryIdList: List<String>? = null
    var onlineQuestionIdList: List<String>? = null
    var offlineQuestionIdList: List<String>? = null

    constructor(
        subjectId: Int?,
        categoryIdList: List<String>?,
        type: Int,
        onlineQuestionIdList: List<String>?,
        offlineQuestionIdList: List<String>?
    ) : this(subjectId, null, type) {
        this.categoryIdList = categoryIdList
        this.onlineQuestionIdList = onlineQuestionIdList
        this.offlineQuestionIdList = offlineQuestionIdList
    }
}
