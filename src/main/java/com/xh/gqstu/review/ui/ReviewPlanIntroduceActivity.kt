/*
 * Shows a fixed explanatory layout with a default presenter, and loads no data; initView only sets
 * the screen title.
 */
package com.xh.gqstu.review.ui

import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.gqstu.R

/** 复习计划介绍: how the review plan works. */
class ReviewPlanIntroduceActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_review_plan_introduce

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "复习计划介绍"
    }
}
