package com.xh.common.networkapi.response

/** A cloud homework with wrong questions; isTitle rows are the month headers of the list. */
class CloudHomework {
    var homeworkId: String? = null
    var homeworkName: String? = null
    var errorCount: Int = 0
    var commitTime: Long = 0L
    /** 2 = exam. */
    var workMode: Int = 0
    var monthTime: String? = null
    var isTitle: Boolean = false
    var isChecked: Boolean = false
}
