/*
 * Holds the nullable time, offline id and url from saving an offline question; only url can be
 * reassigned.
 */
package com.xh.gqstu.offline.bean

data class OfflineQuestionSaveResponse(val nowTime: Long?, val offlineId: String?, var url: String?)
