package com.xh.common.networkapi.request

/** Body of the class-training list: filters and the page (20 a page). Null times = no time filter. */
class ClassPracticeListReq {
    var subjectId: Int = 0
    var type: List<Int> = ArrayList()
    var startTime: Long? = null
    var endTime: Long? = null
    var dataSource: Int = 0
    var pageNo: Int = 1
    var pageSize: Int = 20
}
