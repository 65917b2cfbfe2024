package com.xh.common.networkapi.response

/** One page of class trainings. */
class ClassTrainListResponse {
    var trainList: MutableList<Train>? = null
}
