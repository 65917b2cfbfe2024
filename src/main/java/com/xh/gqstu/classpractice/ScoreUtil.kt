/*
 * Maps one character of a score, a digit or the decimal point, to a mipmap image id, picking from
 * a large or a small set of digit images.
 */
package com.xh.gqstu.classpractice

import com.xh.gqstu.R

object ScoreUtil {
    /**
     * Only an exact one-character match of "0" to "9" or "." hits a branch, and anything else,
     * such as "", " " or "10", returns null, so callers must handle null. For example, ("7", true)
     * gives R.mipmap.b_seven and ("7", false) gives R.mipmap.s_seven, while "." gives
     * R.mipmap.point whatever isBig is.
     */
    fun getItem(item: String, isBig: Boolean): Int? {
        return when (item) {
            "0" -> {
                if (isBig) R.mipmap.b_zero else R.mipmap.s_zero
            }
            "1" -> {
                if (isBig) R.mipmap.b_one else R.mipmap.s_one
            }
            "2" -> {
                if (isBig) R.mipmap.b_two else R.mipmap.s_two
            }
            "3" -> {
                if (isBig) R.mipmap.b_three else R.mipmap.s_three
            }
            "4" -> {
                if (isBig) R.mipmap.b_four else R.mipmap.s_four
            }
            "5" -> {
                if (isBig) R.mipmap.b_five else R.mipmap.s_five
            }
            "6" -> {
                if (isBig) R.mipmap.b_six else R.mipmap.s_six
            }
            "7" -> {
                if (isBig) R.mipmap.b_seven else R.mipmap.s_seven
            }
            "8" -> {
                if (isBig) R.mipmap.b_eight else R.mipmap.s_eight
            }
            "9" -> {
                if (isBig) R.mipmap.b_nine else R.mipmap.s_nine
            }
            "." -> R.mipmap.point
            else -> null
        }
    }
}
