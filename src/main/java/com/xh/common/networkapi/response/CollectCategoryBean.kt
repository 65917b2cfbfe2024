package com.xh.common.networkapi.response

/** A collect category (folder) of one subject; id "-1" stands for all. */
class CollectCategoryBean {
    var id: String = ""
    var categoryName: String? = null
    var isCustom: Boolean = false
    /** Online plus offline questions in it. */
    var questionCount: Int = 0
    var offlineWrongCount: Int = 0
    var subjectId: Int? = null
    var isChecked: Boolean = false
}
