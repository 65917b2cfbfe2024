/*
 * Pairs a label string with an updateTime; equality and hashing cover both fields, each bracketed
 * by AppMethodBeat enter and exit calls.
 */
package com.xh.common.networkapi.request

import com.tencent.matrix.trace.core.AppMethodBeat

data class WrongLabel(
    var label: String,
    var updateTime: Long
){
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16646)
        val equal = when {
            this === other -> true
            other !is WrongLabel -> false
            label != other.label -> false
            updateTime != other.updateTime -> false
            else -> true
        }
        AppMethodBeat.o(16646)
        return equal
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(16645)
        var result = label.hashCode()
        // Combines the two hashes with the 31 multiplier, so a label hash of 5 and an updateTime
        // of 0 give 31*5+0 = 155.
        result = 31 * result + updateTime.hashCode()
        AppMethodBeat.o(16645)
        return result
    }
}
