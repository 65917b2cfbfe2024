package com.xh.common.networkapi.request

/**
 * Re-tags questions of one kind (type 1 offline, 2 online): category, mastery, wrong reasons.
 * The reply's data is the new update time.
 */
class CategoryUpdateRequest(
    var categoryId: String?,
    var masteryId: Int,
    var tagSubjectId: Int,
    var wrongLabelList: List<String>?,
    var questionIdList: List<String>?,
    var subjectId: Int,
    var type: Int
)
