package com.xh.common.networkapi.request

/**
 * Re-tags online and offline questions together (category, mastery, wrong reasons); type 1.
 * The reply's data is the new update time.
 */
class AllCategoryUpdateRequest(
    var categoryId: String?,
    var masteryId: Int,
    var tagSubjectId: Int,
    var wrongLabelList: List<String>?,
    var catalogTypeList: List<String>?,
    var onlineQuestionIdList: List<String>?,
    var offlineQuestionIdList: List<String>?,
    var subjectId: Int?,
    var type: Int
)
