/*
 * Serializable item pairing a questionId with an optional offlineFlag, compared and hashed on both
 * fields inside AppMethodBeat tracing calls.
 */
package com.xh.common.networkapi.response

import com.tencent.matrix.trace.core.AppMethodBeat

import java.io.Serializable

data class AllQuestionDto(val offlineFlag: Int? = null, val questionId: String
) : Serializable {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(25006)
        val equal = when {
            this === other -> true
            other !is AllQuestionDto -> false
            offlineFlag != other.offlineFlag -> false
            questionId != other.questionId -> false
            else -> true
        }
        AppMethodBeat.o(25006)
        return equal
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(25004)
        // A null offlineFlag hashes to 0 through Kotlin's nullable hashCode, so the result is then
        // just questionId.hashCode().
        var result = offlineFlag.hashCode()
        result = 31 * result + questionId.hashCode()
        AppMethodBeat.o(25004)
        return result
    }
}
