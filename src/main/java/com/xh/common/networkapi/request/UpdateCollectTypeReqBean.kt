/*
 * Subject id, question ids and new category id, all nullable with no defaults.
 */
package com.xh.common.networkapi.request

data class UpdateCollectTypeReqBean(
    val subjectId: Int?,
    val questionIdList: MutableList<String>?,
    val newCategoryId: String?,

    )
