package com.xh.gqstu.offline.dialogfragment

/**
 * Choices of NewTagDialogFragment: subject, mastery, wrong reasons, category and whether to add the
 * question to the review plan.
 */
class CacheTagBean {
    var subjectId: Int = 0
    var mastery: Int = 0
    var wrongReasonList: MutableList<String>? = mutableListOf()
    var sortId: String? = null
    var isAddReview: Boolean = false
}
