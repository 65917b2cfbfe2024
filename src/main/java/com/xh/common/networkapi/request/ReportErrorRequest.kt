package com.xh.common.networkapi.request

/** Body of the question error report. type: 1 question, 4 word/spelling, 7 Chinese. */
class ReportErrorRequest {
    var type: Int = 0
    var questionId: String? = null
    var tagCode: String? = null
    var errorDescription: String? = null
    /** Comma-joined dictionary ids of the chosen error reasons. */
    var errorReasonType: String? = null
}
