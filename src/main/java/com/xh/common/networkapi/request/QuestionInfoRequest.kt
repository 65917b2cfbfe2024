/*
 * Request body for question details; the three need-flags default to true and the id list to null.
 */
package com.xh.common.networkapi.request

data class QuestionInfoRequest(
    var fields: String? = null,
    var needNewQuestionId: Boolean? = true, // 是否返回新的问题ID
    var needSonQuestion: Boolean? = true, // 是否需要子问题
    var needUrl: Boolean? = true, // 是否需要返回url链接
    var questionIdList: MutableList<QuestionContentReqBean>? = null
)
