package com.xh.gqstu.main.view.condition.bean

import com.xh.gqstu.R

/** Pictures of the mastery tags (index = mastery id 1..4) in the filter drawer. */
object SelectionsConstant {
    private val NORMAL = intArrayOf(
        R.drawable.gq_main_mastery_1, R.drawable.gq_main_mastery_2,
        R.drawable.gq_main_mastery_3, R.drawable.gq_main_mastery_4
    )
    private val SELECTED = intArrayOf(
        R.drawable.gq_main_mastery_1_sel, R.drawable.gq_main_mastery_2_sel,
        R.drawable.gq_main_mastery_3_sel, R.drawable.gq_main_mastery_4_sel
    )

    /** The background of mastery tag [index]; unknown indexes get the first level's. */
    @JvmStatic
    fun getTagPic(index: Int, selected: Boolean): Int {
        val i = if (index in 1..NORMAL.size) index - 1 else 0
        return if (selected) SELECTED[i] else NORMAL[i]
    }
}
