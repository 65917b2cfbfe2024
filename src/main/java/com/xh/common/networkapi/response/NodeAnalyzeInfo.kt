package com.xh.common.networkapi.response

/** One weak knowledge point with the numbers of the questions that test it. */
class NodeAnalyzeInfo {
    var nodeName: String? = null
    var stuScoringRate: String? = null
    var classAvgScoringRate: String? = null
    var qns: List<String>? = null
    var qnsShow: String? = null

    /** Builds the shown question numbers, e.g. [1, 3] gives "1、3". */
    fun handleQns() {
        qnsShow = qns?.joinToString("、")
    }
}
