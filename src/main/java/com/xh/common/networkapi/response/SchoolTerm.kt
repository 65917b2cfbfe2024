package com.xh.common.networkapi.response

/** A school term (semester); termId is also sent as the grade of catalog requests. */
class SchoolTerm {
    var termId: Int? = null
    var termName: String? = null
}
