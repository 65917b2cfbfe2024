package com.xh.gqstu.main.ui

import android.widget.ImageView
import android.widget.TextView

/** The student header of the activity hosting HomeFragment. */
interface IOperate {
    /** Shows (or hides) the sincerity degree in the header. */
    fun openDegree(open: Boolean = true)

    fun getSchoolView(): TextView

    fun getDegreeView(): TextView

    fun getNameView(): TextView

    fun getHeadView(): ImageView
}
