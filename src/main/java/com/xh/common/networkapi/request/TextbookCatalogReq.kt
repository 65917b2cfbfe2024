/*
 * Book, catalog and question filters; the five Int fields are required, and only the last two id
 * lists default to null.
 */
package com.xh.common.networkapi.request

data class TextbookCatalogReq(
    var bookId: String?,
    var catalogId: String?,
    var stage: Int,
    var grade: Int,
    var subjectId: Int,
    var textBookVersion: Int,
    var questionType: Int,
    var questionId:MutableList<String>?,
    var onLineQuestionIdList: List<String>? = null,
    var offlineQuestionIdList: List<String>? = null

)
