package com.xh.common.networkapi.response

/** An exam's weak knowledge points. */
class NodeAnalyzeResponse {
    var nodeAnalyzeInfo: MutableList<NodeAnalyzeInfo>? = null
}
