/*
 * Shows a refreshable list of Train items with a right-side filter drawer. The presenter loads
 * pages on each refresh, and tapping an item opens the exam detail or the question list screen.
 * The filter icon first asks the presenter for filter data, then builds the selector once and
 * opens the drawer. A reload is started both when the selector finishes and when a
 * WrongQuestionSaveEvent arrives.
 */
package com.xh.gqstu.classpractice.ui

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.ClassPracticeListAdapter
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import com.xh.gqstu.classpractice.presenter.ClassPracticePresenter
import com.xh.gqstu.classpractice.view.ClassPracticeEmptyView
import com.xh.gqstu.classpractice.view.ClassPracticeSelector
import com.xh.gqstu.main.view.condition.SelectionsCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 课后练习
 */
class ClassPracticeAct : BaseRefreshRecyclerListActivity<ClassPracticeContract.View, ClassPracticePresenter, Train>(), ClassPracticeContract.View {
    override fun initPresenter(): ClassPracticePresenter = ClassPracticePresenter()

    /**
     * Single lazily created adapter; createAdapter hands it to the base class and the click
     * handler reads items from it, so both use the same list.
     */
    private val adapter by lazy { ClassPracticeListAdapter(context) }
    override fun createAdapter(): IListAdapter<Train> = adapter
    override fun initView() {
        super.initView()
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        refreshController.setEmptyView(ClassPracticeEmptyView(context))
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener {
            // Load-more is registered again on every refresh because setLoadMoreFalse can switch
            // it off once the presenter reports no further pages.
            refreshController.registerAdapterLoadMore(ClassPracticeListAdapter::class.java, true)
            presenter.onRefresh(it)
        }
        adapter.setOnItemChildViewClickListener { view, position, adapterId, data ->
            val item = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // Items without a subjectId ignore the click.
            val subId = item.subjectId ?: return@setOnItemChildViewClickListener
            // Only dataSource 1 goes to exam detail; any other value, including null, goes to the
            // question list, with null passed on as 0.
            if (item.dataSource == 1) {
                AppRouter.nextExamDetail(this, item.examId.orEmpty(), item.examName.orEmpty(), subId, item.dataSource ?: 0)
            } else {
                AppRouter.nextQuestionList(this, item.examId.orEmpty(), item.examName.orEmpty(), subId, item.dataSource ?: 0)
            }
        }
        findViewById<ImageView>(R.id.iv_filter)?.shakeClickNoMsg {
            reqOpenFilter()
        }
        findViewById<ImageView>(R.id.iv_add)?.shakeClickNoMsg {
            AppRouter.nextChooseZYJ(context)
        }
    }

    private fun reqOpenFilter() {
        // The drawer opens only inside the callback, after filter data has arrived.
        presenter?.getFilter { filterRes, defSelection ->
            initSelector(filterRes, defSelection)
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawerLayout?.openDrawer(Gravity.RIGHT)
        }
    }

    private var classPracticeSelector: ClassPracticeSelector? = null
    private fun initSelector(filterRes: ClassTrainFilterRes, defSelection: ClassPracticeSelector.ClassPracticeSelection) {
        // The selector is built only once; later calls keep the first selector and ignore the new
        // filterRes and defSelection.
        if (classPracticeSelector == null) {
            // The default type selection starts with every classTrainId in filterRes, or an empty
            // list when classTrainType is null.
            defSelection.type = filterRes.classTrainType?.map { it.classTrainId } ?: arrayListOf()
            classPracticeSelector = ClassPracticeSelector(this, findViewById<LinearLayout>(R.id.layout_drawer_content_filter), filterRes, defSelection, object : SelectionsCallback<ClassPracticeSelector.ClassPracticeSelection>() {
                override fun onCancel() {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                }

                override fun onLoading(isLoading: Boolean) {
                }
                override fun onSaveBeforeFinish(selectionsBean: ClassPracticeSelector.ClassPracticeSelection) {
                }
                override fun onFinish(selectionsBean: ClassPracticeSelector.ClassPracticeSelection) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    // refreshBegin fires the refresh listener, so presenter.onRefresh reloads with
                    // the chosen filters.
                    refreshController.refreshBegin()
                }
            })
        }

    }


    override fun onBackPressed() {
        // When the selector's onBack returns true it has handled the press, and the activity's own
        // back handling is skipped.
        if(classPracticeSelector?.onBack() == true)return
        super.onBackPressed()
    }

    override fun setLoadMoreFalse() {
        refreshController.setLoadMoreEnable(false)
    }

    /**
     * Runs on the main thread and reloads the list after a wrong question is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: WrongQuestionSaveEvent) {
        refreshController.refreshBegin()
    }

    override fun getLayoutResId(): Int = R.layout.activity_class_practice

    /**
     * Turns on EventBus registration, which onMsgEvent needs to receive events.
     */
    override fun isRegisterEventBus(): Boolean = true
}
