package com.xh.common.networkapi.response

/** Home statistics: one entry per subject. */
class StudentStatisticsResponse {
    var subjectCountDtoList: List<SubjectCountDto>? = null
}
