package com.xh.common.networkapi.request

/** Body of POST /api/v2/collect/students/{uid}/offline/question: one photographed question. */
class OfflineQuestionReqBean(
    var categoryIdList: MutableList<String?>?,
    var masteryId: Int,
    var offlineUrl: String?,
    var subjectId: Int,
    var updateOfflineUrl: String?,
    var wrongLabelList: List<String>?
)
