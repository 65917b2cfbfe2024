/*
 * Shows a refreshable list of question items where the user marks which ones were wrong, then
 * writes those marks back and saves them through the presenter. The adapter's errors collection
 * holds the marked question ids and drives the selected count, the select-all box and whether save
 * is enabled. initData hands the intent to the presenter, and the refresh listener asks it for the
 * question detail. Save copies the marks onto the presenter's questionResultList before calling
 * saveWork. saveSuccess then posts an event and closes the screen.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.view.FontAdjustTextView
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.dp2px
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.CheckErrorAdapter
import com.xh.gqstu.classpractice.contract.ICheckError
import com.xh.gqstu.classpractice.presenter.CheckErrorPresenter
import com.xh.gqstu.http.res.QuestionRelation
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import org.greenrobot.eventbus.EventBus

/**
 * 校对错题题目
 */
class CheckErrorActivity : BaseRefreshRecyclerListActivity<ICheckError.ICheckErrorDetailView, CheckErrorPresenter, QuestionRelation>(),
    ICheckError.ICheckErrorDetailView {
    /**
     * Gap size in pixels, converted once from 2dp and reused for every item offset.
     */
    private val divider by lazy { 2f.dp2px() }
    private val adapter by lazy {
        CheckErrorAdapter(this)
    }

    override fun initPresenter(): CheckErrorPresenter {
        return CheckErrorPresenter()
    }

    override fun createAdapter(): IListAdapter<QuestionRelation?> {
        return adapter
    }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        // Turns off automatic pull-down refresh when the screen starts.
        refreshController.isAutoPullDownRefresh = false
        refreshController.apply {
            contentView.layoutManager = LinearLayoutManager(context)
            // Spaces items so that neighbours end up 4dp apart with no outer gap. For three items,
            // position 0 gets 2dp at the bottom, position 1 gets 2dp at the top and bottom, and
            // position 2 gets 2dp at the top.
            contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    val itemCount = this@apply.contentView.adapter?.run {
                        itemCount
                    } ?: 0
                    // The first matching branch wins. A lone item (position 0 with itemCount 1)
                    // matches none, so it gets no offset.
                    when {
                        position == 0 && itemCount != 1 -> {
                            outRect.bottom = divider.toInt()
                        }
                        // The position != 0 guard keeps a single item from matching here as the
                        // last item.
                        position != 0 && position == itemCount - 1 -> {
                            outRect.top = divider.toInt()
                        }
                        position != 0 -> {
                            outRect.bottom = divider.toInt()
                            outRect.top = divider.toInt()
                        }
                    }
                }
            })
        }
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildViewClickListener { _, position, eventType, _ ->
            adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // 9: the item's check box was toggled
            if (eventType == 9) {
                // Compares the number of marked ids with the row count, so select-all shows as
                // selected only when every row is marked.
                val size = adapter.itemCount
                val sizeE = adapter.errors.size
                // Save is enabled only while at least one question is marked.
                findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled = sizeE != 0
                findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text = sizeE.toString()
                findViewById<ImageView>(R.id.cb_select_all_status).isSelected = sizeE == size
            }
        }
        setOnRefreshListener {
            (presenter as CheckErrorPresenter).getQuestionDetail()
        }
        // Works as a toggle. If every row is already marked, it clears all marks. Otherwise it
        // marks all rows, replacing any partial selection.
        findViewById<ImageView>(R.id.cb_select_all_status).shakeClickNoMsg {
            val size = adapter.itemCount
            val sizeE = adapter.errors.size
            // Each row's right field is set to match the choice: 1 when cleared, 0 when marked.
            // This lets the re-bound rows show the new state after notifyDataSetChanged.
            if (sizeE == size) {
                adapter.errors.clear()
                adapter.list.forEach {
                    it.right = 1
                }
                findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text = "0"
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.cb_select_all_status).isSelected = false
                findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled = false
            } else {
                // Clearing first avoids duplicate ids when some rows were already marked.
                adapter.errors.clear()
                adapter.list.forEach {
                    it.right = 0
                    adapter.errors.add(it.questionId)
                }
                findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text = size.toString()
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.cb_select_all_status).isSelected = true
                findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled = true
            }
        }
        findViewById<FontAdjustTextView>(R.id.tv_save).shakeClickNoMsg {
            // Nothing is saved until the presenter has a result list.
            val list = (presenter as CheckErrorPresenter).questionResultList
            if (list == null) {
                return@shakeClickNoMsg
            }
            val mError = adapter.errors
            // A result counts as wrong if its own id or its parent's id was marked, so marking a
            // parent also marks its sub-questions. Results that were not marked keep whatever
            // right value they already had.
            for (mQuestionResult in list) {
                if (-1 != mError.indexOf(mQuestionResult.questionId) || -1 != mError.indexOf(
                        mQuestionResult.parentQuestionId
                    )
                ) {
                    mQuestionResult.right = 0
                }
            }
            (presenter as CheckErrorPresenter).saveWork(list)
        }
    }

    override fun initData() {
        super.initData()
        (presenter as CheckErrorPresenter).initBundle(intent)
    }

    override fun refreshComplete(data: List<QuestionRelation?>?) {
        super.refreshComplete(data)
        // The R.id.layout view is shown only when the loaded data is null or empty.
        if (data.isNullOrEmpty()) {
            findViewById<View>(R.id.layout).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.layout).visibility = View.GONE
        }
    }


    override fun showView(name: String) {
        titleText.text = name
    }

    override fun updateView() {
        // Restarts the list refresh, for example after the presenter has new data to show.
        refreshController.refreshBegin()
    }

    override fun saveSuccess() {
        showToast("保存成功")
        // Posts WrongQuestionSaveEvent before finishing so that any subscribers can react to the
        // saved marks.
        EventBus.getDefault().post(WrongQuestionSaveEvent())
        finish()
    }

    override fun getLayoutResId() = R.layout.activity_check_error
}
