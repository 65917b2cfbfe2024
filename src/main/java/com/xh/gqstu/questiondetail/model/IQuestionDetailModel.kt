package com.xh.gqstu.questiondetail.model

import com.xh.common.networkapi.listener.AbstractOnApiListener

interface IQuestionDetailModel {
    /** Uploads the subject's locally changed notes and tags (subjectId 0: every subject). */
    fun uploadAnnotations(subjectId: Int, listener: AbstractOnApiListener<String>)
}
