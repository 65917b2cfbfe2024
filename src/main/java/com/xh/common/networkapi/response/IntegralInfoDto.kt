package com.xh.common.networkapi.response

/** One row of the points record list. */
class IntegralInfoDto(
    var id: String = "",
    var title: String = "",
    var integral: Int = 0,
    var content: String = "",
    var integralType: Int = 0,
    var status: Int = 0,
    var isAdd: Boolean = false,
    var sourceName: String = "",
    var createTime: Long = 0L,
    var updateTime: Long = 0L
)
