package com.xh.common.bean

/** Body of the batch offline-question record request. */
class OfflineQuestionBatchReqBean(val offlineQuestionList: List<OfflineQuestionSaveRequest>)
