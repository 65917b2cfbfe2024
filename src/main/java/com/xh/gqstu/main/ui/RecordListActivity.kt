/*
 * Lists the student's points records, with the total shown above them by notifyView. The adapter
 * is created lazily and handed to the base class through createAdapter, and page refreshes go to
 * the presenter's onRefresh. A tap on a record row opens its detail through AppRouter.
 */
package com.xh.gqstu.main.ui

import android.widget.TextView
import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.main.adapter.RecordListAdapter
import com.xh.gqstu.main.presenter.RecordListPresenter

/** The student's points records by day, with the total; a record opens its detail. */
class RecordListActivity : BaseRefreshRecyclerListActivity<IRecordListView, RecordListPresenter, IntegralInfoDto>(),
    IRecordListView {

    /**
     * Lazy creation lets createAdapter and initListener share the same adapter instance.
     */
    private val adapter by lazy { RecordListAdapter(this) }

    override fun getLayoutResId(): Int = R.layout.activity_record_list

    override fun initPresenter(): RecordListPresenter = RecordListPresenter()

    override fun createAdapter(): IListAdapter<IntegralInfoDto> = adapter

    override fun initView() {
        title = "积分记录"
        refreshController.registerAdapterLoadMore(RecordListAdapter::class.java, true)
    }

    override fun initListener() {
        setOnRefreshPageListener { presenter.onRefresh(it) }
        adapter.setOnItemChildViewClickListener { _, position, _, _ ->
            val item = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // Day rows carry an empty id, so even if one reported a tap it would open no detail.
            if (item.id.isNotEmpty()) AppRouter.nextIntegralDetail(this, item.id)
        }
    }

    override fun notifyView(totalIntegral: Int) {
        findViewById<TextView>(R.id.tv_total_integral).text = "我的积分：$totalIntegral"
    }
}
