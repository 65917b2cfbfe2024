package com.xh.gqstu.review.ui

import com.xh.common.utils.TimeUtils
import com.xh.gqstu.review.bean.ReviewPlanItem

/**
 * 今日复习: the plan's questions due by the end of the day of [REVIEW_DETAIL_TIME]; each is opened
 * to review it and then marked done.
 */
class ReviewDetailActivity : ReviewPlanListActivity() {
    override val actionText = "完成复习"
    override val emptyText = "今天的复习已全部完成"

    override fun initView() {
        super.initView()
        title = "今日复习"
    }

    override fun load() {
        val time = intent.getLongExtra(REVIEW_DETAIL_TIME, System.currentTimeMillis())
        viewModel.load(TimeUtils.getStartOfDay(time) + DAY)
    }

    override fun onAction(item: ReviewPlanItem) = viewModel.complete(item)

    companion object {
        const val REVIEW_DETAIL_TIME = "REVIEW_DETAIL_TIME"
        private const val DAY = 24L * 3600 * 1000
    }
}
