package com.xh.common.networkapi.request

import java.io.Serializable

/** What the export preview gets: format, way and the questions of one subject. */
class ExportInfoBean : Serializable {
    var exportFormat: String = ""
    var exportWay: Int = 0
    var subjectName: String? = null
    var subjectId: Int = 0
    var exportInfoList: ArrayList<ExportInfo> = ArrayList()
}
