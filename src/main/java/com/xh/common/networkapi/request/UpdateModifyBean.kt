/*
 * Request payload naming a question by questionId and subjectId, with optional tags and an
 * annotation URL assigned after construction; equals and hashCode are wrapped in AppMethodBeat
 * tracing calls.
 */
package com.xh.common.networkapi.request

import com.tencent.matrix.trace.core.AppMethodBeat

data class UpdateModifyBean(
    val questionId: String,
    val subjectId: Int,
) {
    /**
     * These are body properties, so two beans with equal questionId and subjectId compare equal
     * even when these differ.
     */
    var tagList: List<Int>? = null
    var annotationUrl: String? = null
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(27907)
        val equal = when {
            this === other -> true
            other !is UpdateModifyBean -> false
            questionId != other.questionId -> false
            subjectId != other.subjectId -> false
            else -> true
        }
        AppMethodBeat.o(27907)
        return equal
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(27900)
        var result = questionId.hashCode()
        result = 31 * result + subjectId
        AppMethodBeat.o(27900)
        return result
    }
}
