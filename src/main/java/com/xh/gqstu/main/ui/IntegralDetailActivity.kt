/*
 * Shows one points record. initData shows the progress indicator and asks the presenter for the
 * record named by the "id" extra, using an empty id when the extra is missing. update then fills
 * the title, signed points, content and date.
 */
package com.xh.gqstu.main.ui

import android.widget.TextView
import com.xh.android.base.BaseActivity
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.IntegralDetailPresenter

/** One points record; extra "id". */
class IntegralDetailActivity : BaseActivity(), IntegralDetailView {

    override fun getLayoutResId(): Int = R.layout.activity_integral_detail

    override fun initPresenter(): IntegralDetailPresenter = IntegralDetailPresenter()

    override fun initView() {
        title = "积分详情"
    }

    override fun initData() {
        showProgress()
        (presenter as IntegralDetailPresenter).request(intent.getStringExtra("id") ?: "")
    }

    override fun update(data: IntegralDetail) {
        findViewById<TextView>(R.id.tv_integral_title).text = data.title
        findViewById<TextView>(R.id.tv_integral_value).text =
            if (data.integral > 0) "+${data.integral}" else data.integral.toString()
        findViewById<TextView>(R.id.tv_integral_content).text = data.content
        findViewById<TextView>(R.id.tv_integral_time).text =
            if (data.createTime > 0) TimeUtils.getYMDTime(data.createTime) else ""
    }
}
