package com.xh.gqstu.offline.flex

/**
 * One chip of a [FlexLayoutView]. [id] is a mastery id ("1".."4"), null for a wrong reason,
 * "empty" for the no-tag placeholder or "end" for the trailing arrow; [text] is what it shows.
 */
data class FlexItem(val id: String?, val text: String? = null) {
    val isMastery: Boolean
        get() = id != null && id != EMPTY && id != END

    companion object {
        const val EMPTY = "empty"
        const val END = "end"
    }
}
