package com.xh.gqstu.offline.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.databaseapi.table.OffLineQuestion

interface OffLineContract {

    /** The offline wrong-question list. */
    interface View : BaseRefreshListView<OffLineQuestion> {
        /** Shows a loaded page. */
        fun bindData(offLineList: List<OffLineQuestion>?)

        /** Sets up the filter drawer of the subject. */
        fun initFilter(subjectId: Int)

        fun onDeleteCollectQuestionsSuccess()

        fun onUpdateCategoryTypeSuccess()

        /** All photo checks passed: opens the camera. */
        fun toTakePhoto()

        fun setDisplayMode(isStaggerMode: Boolean)
    }
}
