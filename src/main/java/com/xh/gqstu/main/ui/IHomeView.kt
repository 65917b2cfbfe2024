package com.xh.gqstu.main.ui

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto

/** The home screen: subject grid, review card and photo entries. */
interface IHomeView : BaseRefreshListView<SubjectCountDto> {
    fun updateData(data: StudentStatisticsResponse?)

    /** [type] is a ReviewPlanListViewModel state; [btnEnable] enables the review button. */
    fun updateReviewData(waitReview: Int, reviewed: Int, addCount: Int, type: Int, btnEnable: Boolean)

    /** The checks passed: open the camera for capture, or for photo search when [isSearch]. */
    fun toTakePhoto(isSearch: Boolean)
}
