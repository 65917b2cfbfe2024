/*
 * Lists review-plan questions from ReviewPlanListViewModel: initView binds the adapter and
 * observes items, and onResume asks for a reload. Subclasses change the button label, the empty
 * text, what load fetches and what the action button does. A row tap opens the question, choosing
 * the screen by its type.
 */
package com.xh.gqstu.review.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.review.adapter.ReviewPlanAdapter
import com.xh.gqstu.review.bean.ReviewPlanItem
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel

/**
 * 复习计划: every question in the review plan; a question can be opened or taken out of the plan.
 */
open class ReviewPlanListActivity : BaseActivity() {
    protected val viewModel by lazy { ViewModelProvider(this).get(ReviewPlanListViewModel::class.java) }
    /**
     * Lazy, so actionText is read in initView after construction, when a subclass's override
     * already holds its value.
     */
    private val adapter by lazy { ReviewPlanAdapter(this, actionText) }

    protected open val actionText = "移出计划"
    protected open val emptyText = "复习计划中还没有题目"

    override fun getLayoutResId() = R.layout.activity_review_plan_list

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "复习计划"
        findViewById<RecyclerView>(R.id.rv_review).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ReviewPlanListActivity.adapter
        }
        // Set once here; only its visibility changes later, in the observer.
        findViewById<TextView>(R.id.tv_review_empty).text = emptyText
        // Runs for each list the view model publishes, including the list it keeps after a failed
        // request.
        viewModel.items.observe(this) { list ->
            adapter.setList(list)
            adapter.notifyDataSetChanged()
            findViewById<View>(R.id.tv_review_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun initListener() {
        adapter.setOnItemChildViewClickListener { _, position, type, _ ->
            val item = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // Any type other than ACTION, which here means OPEN, opens the question.
            if (type == ReviewPlanAdapter.ACTION) onAction(item) else open(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the screen returns to the front, so the first load happens here, and
        // changes made in an opened question show on return.
        load()
    }

    /**
     * null asks for the whole plan with no due-time filter.
     */
    protected open fun load() = viewModel.load(null)

    protected open fun onAction(item: ReviewPlanItem) = viewModel.remove(item)

    private fun open(item: ReviewPlanItem) {
        val questionId = item.questionId ?: return
        // Type 1 (photographed) opens the offline detail screen; every other type opens the online
        // question screen.
        if (item.type == 1) {
            AppRouter.nextOfflineQuestionDetail(this, questionId, null)
        } else {
            AppRouter.nextLookQuestion(this, questionId)
        }
    }
}
