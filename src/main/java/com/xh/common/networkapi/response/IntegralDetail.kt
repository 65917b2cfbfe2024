package com.xh.common.networkapi.response

/** One points ("积分") record in detail. */
class IntegralDetail {
    var id: String? = null
    var title: String? = null
    var integral: Int = 0
    var content: String? = null
    var createTime: Long = 0L
}
