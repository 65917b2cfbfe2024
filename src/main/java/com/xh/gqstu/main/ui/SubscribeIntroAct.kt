package com.xh.gqstu.main.ui

import com.xh.android.base.BaseActivity
import com.xh.android.base.BasePresenter
import com.xh.gqstu.R

/** What the subscription covers and how to get it (information only). */
class SubscribeIntroAct : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_subscribe_intro

    override fun initPresenter(): BasePresenter<*>? = null

    override fun initView() {
        title = "订阅说明"
    }
}
