package com.xh.common.networkapi.response

import com.xh.common.databaseapi.table.OffLineQuestion

/** Offline questions changed since the updateTime sent. */
class OfflineQuestionListResponse {
    var offLineInfoDto: List<OffLineQuestion>? = null
}
