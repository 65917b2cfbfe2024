/*
 * Lists an exam's weak knowledge points on a refreshable recycler list. initData gives the
 * presenter the exam id from the KEY_EXAM_ID extra. Each page request of the refresh list is
 * passed to presenter.onRefresh, and createAdapter returns the one lazily made adapter.
 */
package com.xh.gqstu.classpractice.ui

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.WeakKnowledgePointsListAdapter
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract
import com.xh.gqstu.classpractice.presenter.WeakKnowledgePointsPresenter

/**
 * 薄弱知识点: an exam's knowledge points with the student's and the class's scoring rates.
 */
class WeakKnowledgePointsAct :
    BaseRefreshRecyclerListActivity<WeakKnowledgePointsContract.View, WeakKnowledgePointsPresenter, NodeAnalyzeInfo>(),
    WeakKnowledgePointsContract.View {

    /**
     * Built on first use, so every call to createAdapter returns the same instance.
     */
    private val adapter by lazy { WeakKnowledgePointsListAdapter(this) }

    override fun initPresenter() = WeakKnowledgePointsPresenter()

    override fun createAdapter(): IListAdapter<NodeAnalyzeInfo> = adapter

    override fun getLayoutResId() = R.layout.activity_weak_knowledge_points

    override fun initView() {
        super.initView()
        title = "薄弱知识点"
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener { presenter.onRefresh(it) }
    }

    override fun initData() {
        super.initData()
        presenter.examId = intent.getStringExtra("KEY_EXAM_ID")
    }
}
