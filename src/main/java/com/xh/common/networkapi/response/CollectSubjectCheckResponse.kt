package com.xh.common.networkapi.response

/** Whether the student may open the subject's wrong-question book. */
class CollectSubjectCheckResponse {
    var canIn: Boolean? = null
}
