/*
 * Wraps a non-null list of UpdateModifyBean items as one request body.
 */
package com.xh.common.networkapi.request

data class StuModifyRequestBean(
    val collectQuestionUpdateDtoList: List<UpdateModifyBean>
)
