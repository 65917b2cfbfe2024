/*
 * Wraps the list of save responses returned for offline questions.
 */
package com.xh.gqstu.offline.bean

data class OffResBean(
    val offlineQuestionSaveResponseList: List<OfflineQuestionSaveResponse>)
