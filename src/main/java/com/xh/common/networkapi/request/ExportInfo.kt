package com.xh.common.networkapi.request

import java.io.Serializable

/** One question to export: its image URLs (offline questions), id, source line and tag text. */
class ExportInfo(
    var questionUrlList: ArrayList<String?>? = null,
    var questionId: String?,
    var sourceTrackInfo: String?,
    var tagInfo: String? = null
) : Serializable
