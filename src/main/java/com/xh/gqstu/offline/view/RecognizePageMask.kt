package com.xh.gqstu.offline.view

/**
 * Selection states of a recognised region ([com.xh.gqstu.offline.bean.RecognizeBean.selectState]).
 */
object RecognizePageMask {
    /** Not taken when the cut images are made. */
    const val UNSELECTED = 0

    /** Taken when the cut images are made. */
    const val SELECTED = 1

    /** Removed by the user in the region editor. */
    const val DELETE = -1
}
