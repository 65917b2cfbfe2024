package com.xh.common.networkapi.response

/** One page of the points record list with the student's total. */
class RecordListResponese {
    var totalIntegral: Int = 0
    var integralInfoList: MutableList<IntegralInfoDto> = ArrayList()
}
