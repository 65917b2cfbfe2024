/*
 * Wraps a nullable list of AllQuestionDto items, with equality and hashing delegated to that list
 * under AppMethodBeat tracing.
 */
package com.xh.common.networkapi.response

import com.tencent.matrix.trace.core.AppMethodBeat

data class AllQuestionList(val allQuestionDtoList: ArrayList<AllQuestionDto>?) {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(26562)
        val equal = when {
            this === other -> true
            other !is AllQuestionList -> false
            // List equality compares elements in order using AllQuestionDto.equals, and two null
            // lists count as equal.
            allQuestionDtoList != other.allQuestionDtoList -> false
            else -> true
        }
        AppMethodBeat.o(26562)
        return equal
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(26559)
        val result = allQuestionDtoList?.hashCode() ?: 0
        AppMethodBeat.o(26559)
        return result
    }
}
