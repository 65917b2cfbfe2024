/*
 * Shows the user's collected wrong questions as a refreshable, paged list that can switch between
 * a linear tiled layout and a two-column staggered grid. Loading, deleting, redoing and
 * re-categorising are delegated to CollectedWrongQuestionPresenter, which reports back through the
 * ICollectedWrongQuestionsView callbacks. Before each page is loaded, the drawer filter from
 * WrongBookSelector and the host activity's current sort bean are pushed into the presenter. Item
 * child clicks arrive as integer action ids and are routed to dialogs, activities or presenter
 * calls. A manage mode, switched on each adapter and remembered in lastModel, shows checkboxes and
 * an animated bottom bar whose buttons act on the checked beans. EventBus messages, handled on the
 * main thread, mark the data for reload or refresh it when other screens change collected
 * questions.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.WrongLabelDto
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.util.CacheHelper
import com.xh.common.utils.OnClickHelper
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.common.widget.CollectedEmptyView
import com.xh.common.widget.CommonDialog
import com.xh.common.widget.DialogCallback
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionStaggerAdapter
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionsTiledAdapter
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.collectedquestions.presenter.CollectedWrongQuestionPresenter
import com.xh.gqstu.collectedquestions.view.BatchUpdateCollectTypeDialog
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsView
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.exported.dialog.ExportModelDialogFragment
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.WrongBookSelector
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Several handlers cast the host activity to CollectedWrongQuestionActivity without checking its
 * type, while others check with is first. The sort manager and the catalog updates are always read
 * from that activity.
 */
class CollectedWrongQuestionFragment : BaseRefreshRecyclerListFragment<CollectedWrongQuestionPresenter, CollectedQuestionBean>(), ICollectedWrongQuestionsView,
    CollectedWrongQuestionActivity.ISortManager, View.OnClickListener {

    /**
     * The current list adapter. setDisplayMode replaces it with a tiled or a stagger instance, so
     * initListener must run again after every swap. All selection helpers read the checked state
     * from mAdapter.list.
     */
    private var mAdapter: BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>? = null

    /**
     * Created in initFilter. Its selectionsBean is read on every page refresh, and
     * refreshDataListBySort resets it to a fresh SelectionsBean.
     */
    var wrongBookSelector: WrongBookSelector? = null

    /**
     * Lets onResume skip its first call, so updateCollectQuestions runs only when the user comes
     * back to the fragment, not when it is first shown.
     */
    private var initialed = false

    /**
     * Created on first use in showUpdateCollectTypeDialog and reused for later tag edits.
     */
    private var tagDialogFragment: TagDialogFragment? = null
    private var mPlayer: AccessoryPlayer? = null
    /**
     * Read together with each adapter's inManageMode in switchListManage to decide whether a tap
     * toggles manage mode or switches its flavor. The cancel listener and resetBottomManageLayout
     * pass it back unchanged so that manage mode is toggled off.
     */
    private var lastModel = false // 记录上一次的模式, true 点击导出， false收藏

    /**
     * Handed to the activity through showCancel. Calling switchListManage with the unchanged
     * lastModel flips inManageMode, which closes whichever manage flavor is open.
     */
    private val onCancelClickListener: CollectedWrongQuestionActivity.OnCancelClickListener =
        object : CollectedWrongQuestionActivity.OnCancelClickListener {
            override fun onCancelClick() {
                switchListManage(lastModel)
            }
        }

    /**
     * The fragment arguments are passed straight to the presenter, which reads its own parameters
     * from them.
     */
    override fun initPresenter(): CollectedWrongQuestionPresenter {
        return CollectedWrongQuestionPresenter(arguments)
    }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnClickListener(this)
        // Keeps the select-all label in step with its checked state. updateSelectAll sets
        // isChecked first, which fires this listener, and then may overwrite the label with an
        // empty string when only part of the list is selected.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnCheckedChangeListener { buttonView, isChecked ->
            rootView.findViewById<CheckBox>(R.id.cb_select_all_status).text =
                if (isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
        }
        // Export and delete start disabled. updateSelectAll enables them once any item is checked.
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<ImageView>(R.id.iv_more)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_filter)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_edit)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_dao_chu)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_manage_export)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.setOnClickListener(this)
        // 离线错题模式下可点击选择模式，否则去掉图标
        if (MmkvUtils.isOfflineQuestion()) {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setOnClickListener(this)
        } else {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setCompoundDrawables(null, null, null, null)
        }
        val contentView = refreshController.contentView
        // With no item animator, the frequent notifyItemChanged and notifyItemRangeChanged calls
        // from selection changes redraw rows in place, without the default change animation.
        contentView.itemAnimator = null
        contentView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Skips the work when the activity is finishing, so Glide is not asked for a
                // request manager of a closing activity.
                if (this@CollectedWrongQuestionFragment.activity?.isFinishing == true) {
                    return;
                }
                // Image loading is paused while the list scrolls or flings and resumed once it
                // settles to idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(requireActivity()).resumeRequests()
                } else {
                    Glide.with(requireActivity()).pauseRequests()
                }
            }
        })
        refreshController.setEmptyView(CollectedEmptyView(activity))
        // Both adapter classes are registered for load-more because setDisplayMode can swap
        // between them at any time.
        refreshController.registerAdapterLoadMore(CollectedQuestionStaggerAdapter::class.java, true)
        refreshController.registerAdapterLoadMore(CollectedQuestionsTiledAdapter::class.java, true)

        (presenter as CollectedWrongQuestionPresenter).init()
        // Runs for every page request. If the activity is gone, the request is dropped. Otherwise
        // the presenter gets the current drawer filter plus the textbook sort bean when the
        // textbook tab is active, or the general sort bean on any other tab. Only then is it asked
        // to load startPage.
        setOnRefreshPageListener { startPage ->
            val activity = activity ?: return@setOnRefreshPageListener
            val currentSortManager: SortManagerSelector? = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            (presenter as CollectedWrongQuestionPresenter).updateSelectionBean(
                wrongBookSelector?.selectionsBean, if (currentSortManager?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                    currentSortManager?.sortBeanWithTextbook
                } else {
                    currentSortManager?.sortBean
                }
            )
            (presenter as CollectedWrongQuestionPresenter).onRefresh(startPage)
        }
    }

    /**
     * Builds the filter UI inside the right drawer and wires the drawer to the activity's photo
     * visibility. The drawer is locked closed, so swiping cannot open it. openDrawer from
     * iv_filter still works because lock mode only blocks user gestures.
     */
    override fun initFilter(subjectId: Int) {
        val activity = activity ?: return
        val layout = rootView.findViewById<LinearLayout>(R.id.layout_drawer_content_filter)
        val onSelectionsCallback = object : SelectionsCallback<SelectionsBean>() {
            override fun onLoading(showLoading: Boolean) {}
            override fun onSaveBeforeFinish(selectionsBean: SelectionsBean) {

            }

            override fun onCancel() {
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
            }

            /**
             * 筛选发生了变化
             */
            override fun onFinish(selectionsBean: SelectionsBean) {
                // Starting a refresh makes the page listener re-read
                // wrongBookSelector.selectionsBean, so the new filter takes effect on page one.
                refreshController.refreshBegin()
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
            }

        }
        wrongBookSelector = WrongBookSelector(subjectId, activity, layout, onSelectionsCallback)
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            // Once the drawer has fully closed, the activity is allowed to show its photo again.
            override fun onDrawerClosed(drawerView: View) {
                //抽屉关闭后判断是否要显示图片
                (this@CollectedWrongQuestionFragment.activity as CollectedWrongQuestionActivity).showPhoto(true)
            }

            override fun onDrawerStateChanged(newState: Int) {
                // STATE_SETTLING fires as the drawer starts animating, so the photo is hidden for
                // the whole open or close motion.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    (this@CollectedWrongQuestionFragment.activity as CollectedWrongQuestionActivity).showPhoto(false)
                }
            }

        })
    }

    /**
     * Adds the subject in full-width parentheses: subject "Math" gives the base title followed by
     * "（Math）", while a null or empty subject leaves the base title alone.
     */
    override fun setMainTitle(subjectName: String?) {
        val string = getString(R.string.wrong_question_book)
        title = string + if (subjectName.isNullOrEmpty()) "" else "（$subjectName）"
    }

    /**
     * The first adapter is always the tiled one. setDisplayMode may later replace it with the
     * stagger adapter.
     */
    override fun createAdapter(): IListAdapter<CollectedQuestionBean> {
        mAdapter = CollectedQuestionsTiledAdapter(context)
        return mAdapter!!
    }

    /**
     * The first resume comes straight after creation and is skipped. Later resumes ask the
     * presenter to update the collected questions.
     */
    override fun onResume() {
        super.onResume()
        if (!initialed) {
            initialed = true
            return
        }
        (presenter as CollectedWrongQuestionPresenter).updateCollectQuestions()
    }

    override fun initListener() {
        super.initListener()
        // The adapter reports the child view, the position, an action id and an optional payload.
        // Exceptions thrown while the action is handled are caught and printed here.
        mAdapter?.setOnItemChildViewClickListener { view, position, id, any ->
            try {
                val bean = mAdapter?.list?.get(position) ?: return@setOnItemChildViewClickListener
                // 禁止点击
                if (!bean.isCheckDetailEnable) {
                    return@setOnItemChildViewClickListener
                }
                onChildItemClick(id, position, bean, any)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps adapter action ids to behaviour. The any payload is used only by action 11, and ids not
     * listed here do nothing.
     */
    private fun onChildItemClick(action: Int, position: Int, collectedQuestionBean: CollectedQuestionBean, any: Any? = null) {
        when (action) {
            1 -> {
                (presenter as CollectedWrongQuestionPresenter).cancelOperation(position, collectedQuestionBean)
            }

            2 -> {
                //点击微课解析
                val activity = activity ?: return
                val questionId = collectedQuestionBean.questionId
                // The lecture dialog opens only when the subscription check returns true.
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    MicroLectureDialogFragment.newInstance(questionId).show(activity.supportFragmentManager)
                }
            }

            3 -> {
                //点击播放录音
                val fileListeningUrl = collectedQuestionBean.fileListeningUrl
                (presenter as CollectedWrongQuestionPresenter).onListeningClick(fileListeningUrl)
            }

            4 -> {
                //点击item跳转进入题目详情页
                startQuestionDetailActivity(position)
            }

            6 -> {
                //跳转已发布题目
                startNewQuestionActivity(collectedQuestionBean)
            }

            7 -> {
                val activity = activity ?: return
                WrongDialogFragment.newInstance(collectedQuestionBean.questionId)
                    .show(activity.supportFragmentManager)
            }

            9 -> {//选中状态变化
                updateSelectAll()
            }

            10 -> {
                //点击再做一次
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    (presenter as CollectedWrongQuestionPresenter).getAnswerQuestionStartParams(position, mAdapter?.list)
                }
            }

            11 -> {
                // 点击换一道
                showProgress()
                val subjectId = (presenter as CollectedWrongQuestionPresenter).subjectId
                var questionId: String? = null
                // Without a payload, the id comes from the bean's collectQuestion. When the
                // adapter passes a QTQuestion payload, that question's id is used instead.
                if (any == null) {
                    questionId = collectedQuestionBean.collectQuestion?.questionId
                } else {
                    questionId = (any as QTQuestion).qtQuestionEntity.questionContent.questionId
                }
                NetworkApiFactoryImpl.getInstance().commonApi.recommend(
                    subjectId!!, questionId,
                    object : AbstractOnApiListener<RecommendResponse>() {
                        override fun onError(failBean: RequestFailBean) {
                            hideProgress()
                            httpFailed(failBean)
                        }

                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            // A null or empty list of recommended ids ends with a toast and no
                            // navigation.
                            if (data.questionIds == null || data.questionIds.size == 0) {
                                showToast("没有更多了")
                                return
                            }
                            AppRouter.nextRecommendDoQuestion(context, data, subjectId!!, questionId)
                        }
                    })
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cb_select_all_status -> {
                // 点击全选/取消全选
                val selected = rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked ?: false
                selectAllQuestions(selected)
            }

            com.paints.R.id.iv_more -> {
                // The more menu opens only when at least one item is checked; otherwise a toast
                // asks the user to select questions.
                if (!isSelected()) {
                    ToastUtils.showToast("请选中题目")
                    return
                }
                showMorePop()
            }

            R.id.layout_manage_delete -> {
                showDeleteDialog()
            }

            R.id.layout_manage_export -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    layoutManagerExport()
                }
            }

            R.id.layout_add_review -> {
                // 加入智能复习-批量加入复习
                val data: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
                val questionList = ArrayList<JoinRepeatLearnRequest>()
                for (bean: CollectedQuestionBean in data) {
                    val cq = bean.collectQuestion
                    if (bean.isChecked && cq != null) {
                        val requestData = JoinRepeatLearnRequest(0, null, cq.questionId, cq.subjectId)
                        questionList.add(requestData)
                    }
                }
                AddReviewModel.addReviewBatch(questionList) {
                    clearManageCheckStatus()
                    (presenter as CollectedWrongQuestionPresenter).updateCollectQuestions()
                }
            }

            // Export needs the subscription check and opens manage mode in its export flavor;
            // iv_edit opens the collect flavor without that check.
            R.id.iv_dao_chu -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    switchListManage(true)
                }
            }

            R.id.iv_edit -> {
                switchListManage(false)
            }

            R.id.iv_filter -> {
                // Opens from the right, the same side that isOpenOfRight checks.
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.RIGHT)
            }

            R.id.iv_switch_list_mode -> switchDisplayMode()

            R.id.tv_online_wrong -> {
                (activity as CollectedWrongQuestionActivity).showChooseModeDialog(v, 1)
            }
        }
    }

    /**
     * 判断有无选中题目
     */
    private fun isSelected(): Boolean {
        // Returns true when at least one adapter item is checked; an absent adapter or list counts
        // as empty.
        val count = mAdapter?.list.orEmpty().count { it.isChecked } > 0
        return count
    }

    /**
     * Shows a dark popup with three batch actions for the checked items. Index 0 moves them, 1
     * links them to a catalog and 2 edits their tags, and the popup closes after any choice.
     */
    private fun showMorePop() {
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val strings = ArrayList<String>()
        strings.add("移动到")
        strings.add("关联目录")
        strings.add("修改标签")
        window.init(context, strings, -1)
        val color = ResourceUtils.getColor(context.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(color, color))
        val location = IntArray(2)
        requireView().findViewById<ImageView>(R.id.iv_more).getLocationOnScreen(location) //获得坐标位置高度
        val height: Int = requireView().findViewById<ImageView>(R.id.iv_more).height
        val marginBottom: Float = context.resources.getDimension(R.dimen.dp_32)
        var contentHeight = 0
        // A measure with unspecified specs gives the popup's natural height before it is shown,
        // which the offset below needs.
        window.contentView.measure(0, 0)
        contentHeight = window.contentView.measuredHeight
        // The negative y-offset lifts the popup above the icon. For example, content 300px, icon
        // 48px and margin 64px give an offset of -412, so the popup ends 64px above the icon's top
        // edge.
        window.showAsDropDown(requireView().findViewById<ImageView>(R.id.iv_more), 0, (-(contentHeight + height + marginBottom)).toInt())
        window.setOnItemClickListener {

            when (it) {
                0 -> showMoveToDialog()
                1 -> showLinkToDirectory()
                2 -> showUpdateCollectTypeDialog()
            }
            window.dismiss()
        }
    }

    /**
     * Collects the checked beans that have a collectQuestion into export infos and their first
     * QTQuestion. It then enforces the 1 to 300 range and opens the export dialog.
     */
    private fun layoutManagerExport() {
        val activity = activity ?: return
        val data: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        val exportInfoList = ArrayList<ExportInfo>()
        val qtQuestionList = ArrayList<QTQuestion>()
        for (bean: CollectedQuestionBean in data) {
            if (bean.isChecked && bean.collectQuestion != null) {
                val collectQuestion = bean.collectQuestion
                val sourceType = collectQuestion?.scene
                var source = ""
                // Scene 2 and scene 1 each map to a fixed source label; any other scene leaves the
                // label empty.
                if (sourceType == 2) {
                    source = "来源:示例题册"
                } else if (sourceType == 1) {
                    source = "来源:云作业"
                }
                val exportInfo = ExportInfo(
                    questionId = bean.collectQuestion?.questionId,
                    sourceTrackInfo = source
                )
                exportInfoList.add(exportInfo)
                // A bean without a QTQuestion skips only this add, after its export info was
                // already added, so the two lists can differ in length.
                qtQuestionList.add(bean.qtQuestionList?.firstOrNull() ?: continue)
            }
        }
        // Zero selected items end with a toast, and more than 300 also stop with a toast. Exactly
        // 300 is allowed.
        if (exportInfoList.size <= 0) {
            showToast("请选择要导出的题目")
            return
        }
        if (exportInfoList.size > 300) { // 长度超过300
            ToastUtils.showShort("单次导出不能超过300条")
            return
        }

        val fragment = ExportModelDialogFragment()
        val subjectId = (presenter as CollectedWrongQuestionPresenter).subjectId
        // The subject id and name are set only when the presenter has a subject.
        if (subjectId != null) {
            fragment.setSubjectId(subjectId)
            fragment.setSubjectName(DictionaryHelper.querySubjectById(subjectId).name)
        }
        fragment.setExportInfoList(exportInfoList)
        fragment.setQtQuestionList(qtQuestionList)
        fragment.setOnOkClickListener(object : ExportModelDialogFragment.OnOkClickListener {
            override fun onOkClick() {
                // Confirming the export clears the selection and closes manage mode through
                // clearManageCheckStatus.
                clearManageCheckStatus()
            }
        })
        fragment.show(activity.supportFragmentManager)
    }

    /**
     * Main-thread EventBus handler, active because isRegisterEventBus returns true. Only the
     * listed actions are handled; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.action) {
            "EVENT_BATCH_DELETE_COLLECT_QUESTIONS" -> {
                refreshData()
            }

            "EVENT_COLLECT_UPDATE" -> (presenter as CollectedWrongQuestionPresenter).setReload(true)

            "EVENT_BATCH_MODIFY_COLLECT_TYPE" -> {
                // On the textbook tab, the list is always refreshed and the textbook catalog
                // updated. On other tabs, the refresh is skipped when the sort bean id is "-1",
                // but the category list is still updated.
                clearManageCheckStatus()
                val activity = activity
                if (activity is CollectedWrongQuestionActivity) {
                    val currentSortManager: SortManagerSelector? =
                        CollectedWrongQuestionActivity.getSortManagerSelector(activity)
                    if (currentSortManager?.mCurrentTabSortEnum === TabSortEnum.TAB_SORT_TEXTBOOK) {
                        refreshData()
                        activity.updateTextbookCatalogList()
                    } else {
                        if (currentSortManager?.sortBean?.id != "-1") {
                            refreshData()
                        }
                        activity.updateCategoryList()
                    }
                }
            }

            "EVENT_CLASSIFY_UPDATE" -> {
                val data = eventMsg.data
                if (data !is ClassifyEventMsg) {
                    return
                }
                // Only status 3 triggers a refresh; other classify statuses are ignored.
                if (data.status == 3) {
                    refreshData()
                }
            }

            "EVENT_ACTION_QUESTION_CHANGED" -> {
                // 修改错题之后刷新题目列表
                refreshBegin()
            }
        }
    }

    /**
     * Marks both the presenter and the sort manager's textbook data for reload without refreshing
     * now; the reload happens on the next load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        (presenter as CollectedWrongQuestionPresenter?)?.setReload(true)
        val activity = activity
        if (activity != null) {
            CollectedWrongQuestionActivity.getSortManagerSelector(activity)?.isReloadTextbookData = true
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Resets the bottom bar first, which also leaves manage mode if it is active, and then clears
     * the checked flag on every bean. The adapter is not notified from here.
     */
    private fun clearManageCheckStatus() {
        resetBottomManageLayout()

        val data: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        for (bean: CollectedQuestionBean in data) {
            bean.isChecked = false
        }
    }

    /**
     * Rebuilds the bottom bar from the checked count. Select-all shows as checked only when every
     * enabled item is checked: with 8 enabled items, 8 checked turns it on, while 5 checked leaves
     * it off and shows the partial form. That form blanks the checkbox label and shows the count
     * without parentheses. No selection, or a full one, restores the label and uses parentheses.
     */
    private fun updateSelectAll() {
        val list = mAdapter?.list.orEmpty()
        // 选中个数
        val selectSize = list.count { it.isChecked }
        val selectedStatus = selectSize > 0
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked =
            selectedStatus && selectSize == isCheckListSize()
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = selectedStatus
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = selectedStatus
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = selectedStatus
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = selectedStatus
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = selectedStatus
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = selectSize.toString()
        if (selectedStatus && rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked != true) {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text = ""
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题"
        } else {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.let {
                it.text = if (it.isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
            }
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "(已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题)"
        }

    }

    /**
     * 全选/反选
     */
    private fun selectAllQuestions(isChecked: Boolean) {
        val list = mAdapter?.list
        if (list.isNullOrEmpty()) {
            updateSelectAll()
            return
        }
        for (selectable: CollectedQuestionBean in list) {
            if (selectable.isCheckDetailEnable) {
                selectable.isChecked = isChecked
            }
        }
        mAdapter?.notifyItemRangeChanged(0, mAdapter!!.itemCount, 0)
        updateSelectAll()
    }

    /**
     * 获取当前选项列表长度
     */
    private fun isCheckListSize(): Int {
        var size = 0

        val list = mAdapter?.list
        if (list != null) {
            for (bean: CollectedQuestionBean in list) {
                if (bean.isCheckDetailEnable) {
                    size++
                }
            }
        }

        return size
    }

    /**
     * 启动已发布题目
     */
    private fun startNewQuestionActivity(collectedQuestionBean: CollectedQuestionBean) {
        val newQuestionId = collectedQuestionBean.newQuestionId ?: return
        val intent = Intent(activity, LookQuestionActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", newQuestionId)
        startActivity(intent)
    }

    /**
     * Builds the detail pager's data from the enabled items that have an id, and keeps each item's
     * adapter position in realIndex. Example: with [A disabled, B, C], clicking C gives the data
     * [B(realIndex 1), C(realIndex 2)] and a show index of 1.
     */
    private fun startQuestionDetailActivity(position: Int) {
        val collectedQuestionBean = mAdapter?.list?.get(position) ?: return
        // 禁止点击
        if (!collectedQuestionBean.isCheckDetailEnable) {
            return
        }
        val realQuestionId = collectedQuestionBean.questionId

        val list: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        var index = 0
        val questionDataList: MutableList<QuestionDetailData> = ArrayList()
        val questionIdList: MutableList<String?> = ArrayList()
        for (collectedQuestionBean in list) {
            val questionId = collectedQuestionBean.questionId
            if (questionId.isNullOrEmpty() || !collectedQuestionBean.isCheckDetailEnable) {
                index++
                continue
            }
            // The answer is closed whenever a forbid reason is present.
            val closeAnswer = !collectedQuestionBean.forbidCheckAnswerReason.isNullOrEmpty()
            val questionData = QuestionDetailData(
                questionId,
                collectedQuestionBean.hasMicroLecture,
                closeAnswer,
                collectedQuestionBean.collectQuestion?.lastRepeatLearnTime ?: 0L
            )
            questionData.realIndex = index
            questionData.subjectId = (presenter as CollectedWrongQuestionPresenter?)?.subjectId ?: 0
            questionDataList.add(questionData)
            questionIdList.add(questionId)
            index++
        }
        val intent = Intent(activity, QuestionDetailActivity::class.java)
        // The list is handed over through an in-memory cache entry. Only its key travels in the
        // Intent.
        val key: Long = CacheHelper.getInstance().generateKey()
        CacheHelper.getInstance().addDataToMemory(key, questionDataList)
        intent.putExtra("question_detail_show_data_key", key)
        // indexOf returns the first match, so if an id appears twice the pager opens at the first
        // occurrence.
        intent.putExtra("question_detail_show_index", questionIdList.indexOf(realQuestionId))
        intent.putExtra(
            "KEY_SUBJECT_ID",
            (presenter as CollectedWrongQuestionPresenter?)?.subjectId ?: 0
        )
        intent.putExtra(
            "REANSWER_QUESTION_LIST",
            (presenter as CollectedWrongQuestionPresenter).getReDoQuestionList(list) as Serializable
        )
        startActivity(intent)
    }

    /**
     * Presenter callback after it has prepared the redo parameters for action 10.
     */
    override fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int) {
        val activity = activity ?: return
        AppRouter.nextRedoQuestion(activity, subjectId, questionList, index)
    }

    /**
     * Clears the selection, restarts the list, and updates either the textbook catalog or the
     * category list, depending on the active tab.
     */
    override fun onUpdateCategoryTypeSuccess() {
        clearManageCheckStatus()
        refreshController.refreshBegin()
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            val currentSortManager: SortManagerSelector? =
                CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            if (currentSortManager?.mCurrentTabSortEnum === TabSortEnum.TAB_SORT_TEXTBOOK) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    /**
     * For example, a count of 12 shows as "线上错题（12）".
     */
    override fun updateQuestionCount(count: Int) {
        val tvQuestionCount: String = "线上错题" + "（$count" + "）"
        rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.text = tvQuestionCount
    }

    /**
     * Refuses to switch while a refresh or a load-more is running, and when the same key was used
     * within the last 1000 ms. The key is the activity's simple class name. Manage mode and
     * selection are reset before the presenter switches modes.
     */
    private fun switchDisplayMode() {
        if (rootView?.findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.isRefreshing == true
            || refreshController.isMoreLoading
        ) {
            showToast("数据加载中，请稍候...")
            return
        }

        val activity = activity ?: return
        if (OnClickHelper.isFastDoubleClick(activity.javaClass.getSimpleName(), 1000)) {
            showToast("切换太快了")
            return
        }
        // 重置管理布局
        resetBottomManageLayout()
        (presenter as CollectedWrongQuestionPresenter).switchDisplayMode()
    }

    /**
     * 重置管理布局
     */
    private fun resetBottomManageLayout() {
        // 重置全选
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = false
        // 重置已选中数量
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = 0.toString()
        // 重置导出/删除按钮状态
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = false
        // 退出管理模式
        val listAdapter = mAdapter ?: return
        // Any adapter that is not the tiled one is treated as the stagger adapter here.
        val currentInManage =
            if (listAdapter is CollectedQuestionsTiledAdapter) listAdapter.inManageMode else (listAdapter as CollectedQuestionStaggerAdapter).inManageMode
        if (currentInManage) {
            switchListManage(lastModel)
        }
    }

    /**
     * Swaps the layout manager and the adapter together. Grid mode uses two vertical spans with
     * 12dp side padding, and linear mode has no padding. The old adapter is cleared, and the new
     * one starts without the old manage state. initListener must run again because the new adapter
     * has no click listener yet.
     */
    override fun setDisplayMode(isStaggerMode: Boolean) {
        val activity = activity ?: return
        mAdapter?.clear()
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.isSelected = isStaggerMode
        val dimension: Int
        if (isStaggerMode) {
            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
            mAdapter = CollectedQuestionStaggerAdapter(activity)
            dimension = resources.getDimension(R.dimen.dp_12).toInt()
        } else {
            val layoutManager = LinearLayoutManager(activity)
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
            mAdapter = CollectedQuestionsTiledAdapter(activity)
            dimension = 0
        }
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.setPadding(dimension, 0, dimension, 0)

        initListener()
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.adapter = mAdapter

        refreshController.setListAdapter(mAdapter)
        refreshController.setLoadMoreEnable(true)

        (presenter as CollectedWrongQuestionPresenter).saveDisplayMode()
    }

    /**
     * The cancel action is shown only when the host is CollectedWrongQuestionActivity.
     */
    private fun showCancel(showCancel: Boolean) {
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            activity.showCancel(showCancel, onCancelClickListener)
        }
    }

    /**
     * 收藏和导出管理模式
     *
     * @param isExportModel true 点击导出， false收藏
     */
    private fun switchListManage(isExportModel: Boolean) {
        mAdapter ?: return
        val currentInManage: Boolean = when (mAdapter) {
            is CollectedQuestionsTiledAdapter -> {
                val tiledAdapter = mAdapter as CollectedQuestionsTiledAdapter
                tiledAdapter.inManageMode = lastModel != isExportModel || !tiledAdapter.inManageMode
                tiledAdapter.inManageMode
            }
            is CollectedQuestionStaggerAdapter -> {
                val staggerAdapter = mAdapter as CollectedQuestionStaggerAdapter
                staggerAdapter.inManageMode = lastModel != isExportModel || !staggerAdapter.inManageMode
                staggerAdapter.inManageMode
            }
            else -> return
        }
        lastModel = isExportModel
        showBottomManageLayout(currentInManage, isExportModel)
        showCancel(currentInManage)
    }

    /**
     * The container is always made visible and then slid in or out over 200 ms with translationY.
     * The export flavor hides delete and review with INVISIBLE, which keeps their space in the
     * layout.
     */
    private fun showBottomManageLayout(show: Boolean, isExportModel: Boolean) {
        rootView?.findViewById<View?>(R.id.layout_bottom_manage)?.visibility = View.VISIBLE
        if (isExportModel) {
            //点击导出
            rootView?.findViewById<CardView?>(R.id.layout_manage_delete)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView?>(R.id.layout_add_review)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView?>(R.id.layout_manage_export)?.visibility = View.VISIBLE
        } else {
            // 点击收藏
            rootView?.findViewById<CardView?>(R.id.layout_manage_delete)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView?>(R.id.layout_add_review)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView?>(R.id.layout_manage_export)?.visibility = View.VISIBLE
        }
        rootView?.findViewById<View?>(R.id.layout_bottom_manage)?.also { view ->
            if (show) {
                // Both animations use the container's current height. Before the first layout that
                // height is 0, so no slide is visible.
                ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f).setDuration(200).start()
            } else {
                ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()).setDuration(200).start()
            }
        }
    }

    /**
     * A custom message is shown as a toast and ends the refresh with that text. Otherwise failBean
     * goes through the common HTTP failure handling, and its message ends the refresh.
     */
    override fun onError(failBean: RequestFailBean?, customError: String?) {
        if (!customError.isNullOrEmpty()) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
        } else {
            httpFailed(failBean)
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
        }
    }

    /**
     * Restarts loading from the first page through the refresh controller.
     */
    override fun refreshData() {
        refreshController.refreshBegin()
    }

    override fun getAdapterList(): MutableList<CollectedQuestionBean>? {
        return mAdapter?.list
    }

    /**
     * The player is created once and reused. Each call resets it, loads the new path, shows it and
     * toggles playback. Nothing happens when the activity is destroyed.
     */
    override fun showPlayer(localPath: String) {
        if (Utils.isActivityDestroyed(activity)) {
            return
        }
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()?.initView(activity)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying(): Boolean? {
        return mPlayer?.isPlaying
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    override fun onStop() {
        super.onStop()
        // The player is closed whenever the fragment stops.
        mPlayer?.closePlayer()
    }

    override fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger {
        return QuestionViewItemOfStagger(rootView.findViewById<RecyclerView>(R.id.contentView))
    }

    /**
     * On page one, a fresh staggered layout manager replaces the old one, so layout starts over
     * instead of keeping span assignments from earlier pages.
     */
    override fun refreshStaggerDataList(pageIndex: Int, dataList: List<CollectedQuestionBean>) {
        if (pageIndex == 1) {
            val listLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            listLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = listLayoutManager
        }
        refreshComplete(dataList)
    }

    override fun refreshComplete(list: List<CollectedQuestionBean>?) {
        super.refreshComplete(list)
        // The bar is rebuilt after every load so that the counts and select-all reflect the new
        // list.
        updateSelectAll()
    }

    override fun refreshDataOfPositions(positionToBeRefresh: ArrayList<Int>) {
        for (position in positionToBeRefresh) {
            mAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Removes the row when the position is in range and then redraws the whole list. When the list
     * becomes empty, a full refresh runs instead, which loads the next data or shows the empty
     * view.
     */
    override fun deleteQuestionView(position: Int) {
        val data = mAdapter?.list ?: return
        if (position in data.indices) {
            data.removeAt(position)
        }
        if (data.isEmpty()) {
            refreshBegin()
        } else {
            mAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Turns each checked bean into a TopicCatalogBean. When a bean has no collectQuestion, its own
     * questionId and the presenter's subject are used, and grade and textbook version default to
     * 0. Nothing opens when the presenter has no subject.
     */
    private fun showLinkToDirectory() {
        val activity = activity ?: return
        val data: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        val subjectId = (presenter as CollectedWrongQuestionPresenter).subjectId ?: return
        val selectedList: MutableList<TopicCatalogBean> = ArrayList()
        for (bean: CollectedQuestionBean in data.filter { it.isChecked }) {
            with(bean.collectQuestion) {
                selectedList.add(
                    TopicCatalogBean(
                        this?.questionId ?: bean.questionId,
                        this?.subjectId ?: subjectId,
                        this?.grade ?: 0,
                        this?.textBookVersion ?: 0,
                        this?.bookId,
                        this?.catalogId
                    )
                )
            }
        }

        val bean = TextbookCatalogBean(subjectId, 2, selectedList)
        TextbookCatalogHelper.toChooseTextbookView(activity, bean)
    }

    /**
     * Passes every checked bean, including those without a collectQuestion, to the batch dialog
     * together with the presenter's subject.
     */
    private fun showMoveToDialog() {
        val activity = activity ?: return
        val collectedQuestionBeanList = mAdapter?.list ?: return
        val dialog = BatchUpdateCollectTypeDialog(1)
        dialog.subjectId = (presenter as CollectedWrongQuestionPresenter).subjectId
        val selectedCollectQuestionList: MutableList<CollectedQuestionBean> = ArrayList<CollectedQuestionBean>()
        for (bean: CollectedQuestionBean in collectedQuestionBeanList) {
            if (bean.isChecked) {
                selectedCollectQuestionList.add(bean)
            }
        }
        dialog.questionBeanListOnline = selectedCollectQuestionList
        dialog.show(activity.supportFragmentManager)
    }

    /**
     * The tag dialog is seeded from the first checked bean only. On submit, the dialog is
     * dismissed and the presenter updates the category of all checked beans. An empty selection
     * returns early.
     */
    private fun showUpdateCollectTypeDialog() {
        val activity = activity ?: return
        val collectedQuestionBeanList: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        val selectedCollectQuestionList: List<CollectedQuestionBean> = collectedQuestionBeanList.filter { it.isChecked }
        if (selectedCollectQuestionList.isEmpty()) {
            return
        }

        val cacheTagBean = createCacheTagBean(selectedCollectQuestionList)
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.apply {
            setShowSubject(true)
            setCacheTagBean(cacheTagBean)
            setShowAddReview(false)
            setShowSort(false)
            setSubmitCallBack { tagBean: CacheTagBean ->
                tagDialogFragment?.dismiss()
                (this@CollectedWrongQuestionFragment.presenter as CollectedWrongQuestionPresenter?)
                    ?.updateCategoryType(selectedCollectQuestionList, tagBean)
            }
            // The dialog gets -1 as its subject when the presenter has none.
            tagDialogFragment?.setSubjectId(
                (this@CollectedWrongQuestionFragment.presenter as CollectedWrongQuestionPresenter).subjectId ?: -1
            )?.show(activity.supportFragmentManager)
        }
    }

    /**
     * 删除错题
     */
    private fun showDeleteDialog() {
        val list: MutableList<CollectedQuestionBean> = mAdapter?.list ?: return
        val selectedCollectQuestionList: MutableList<CollectQuestion> = ArrayList()
        for (bean: CollectedQuestionBean in list) {
            val cq = bean.collectQuestion
            if (bean.isChecked && cq != null) {
                selectedCollectQuestionList.add(cq)
            }
        }
        val content: String = "确认删除已选中的" +
                selectedCollectQuestionList.size +
                "道题目吗？"


        val activity = activity ?: return
        CommonDialog.showDeleteStyleDialog(activity, "题目删除", content, object : DialogCallback {
            override fun onConfirm() {
                (presenter as CollectedWrongQuestionPresenter).deleteCollectQuestions(selectedCollectQuestionList)
            }
        })
    }

    /**
     * Requires a non-empty list because only element 0 is read. The subject and mastery default to
     * 0, and labels that are null become empty strings.
     */
    private fun createCacheTagBean(selectedCollectQuestionList: List<CollectedQuestionBean>): CacheTagBean {
        val tagBean = CacheTagBean()
        tagBean.setSubjectId(selectedCollectQuestionList[0].collectQuestion?.subjectId ?: 0)
        tagBean.setMastery(selectedCollectQuestionList[0].collectQuestion?.masteryId ?: 0)
        val reasonList: MutableList<String> = ArrayList()
        val wrongLabelList = selectedCollectQuestionList[0].collectQuestion?.wrongLabelList
        if (wrongLabelList != null && wrongLabelList.isNotEmpty()) {
            for (wrongLabelDto: WrongLabelDto in wrongLabelList) {
                reasonList.add(wrongLabelDto.label ?: "")
            }
        }
        tagBean.setWrongReasonList(reasonList)

        return tagBean
    }

    /**
     * Resets manage mode, restarts the list, and updates the catalog or category list that matches
     * the active tab.
     */
    override fun onDeleteCollectQuestionsSuccess() {
        showToast("删除成功")
        resetBottomManageLayout()
        refreshData()

        val activity = activity ?: return
        if (activity is CollectedWrongQuestionActivity) {
            val currentSortManager: SortManagerSelector? =
                CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            if (currentSortManager?.mCurrentTabSortEnum === TabSortEnum.TAB_SORT_TEXTBOOK) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (presenter as CollectedWrongQuestionPresenter).onDestroy()
    }

    /**
     * A sort change also drops the drawer filter: a fresh SelectionsBean is installed before the
     * refresh, and the page listener reads it.
     */
    override fun refreshDataListBySort() {
        updateTitle()
        wrongBookSelector?.selectionsBean = SelectionsBean()
        refreshController.refreshBegin()
    }

    /**
     * Does nothing when the presenter's sort bean has a non-empty tagCode. Otherwise the count
     * comes from the presenter for the active tab's sort id, which defaults to "-1", and its tab
     * type, which defaults to TAB_SORT_CUSTOM.
     */
    override fun updateTitle() {
        if (!(presenter as CollectedWrongQuestionPresenter?)?.selectionsBean?.sortBean?.tagCode.isNullOrEmpty()) {
            return
        }
        val activity = activity ?: return
        val currentSortManager: SortManagerSelector? =
            CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean = if (currentSortManager?.mCurrentTabSortEnum === TabSortEnum.TAB_SORT_TEXTBOOK) {
            currentSortManager?.sortBeanWithTextbook
        } else {
            currentSortManager?.sortBean
        }
        val tabSortEnum: TabSortEnum = sortBean?.tabSortType ?: TabSortEnum.TAB_SORT_CUSTOM
        val tvQuestionCount = "线上错题（${(presenter as CollectedWrongQuestionPresenter).getNumber(sortBean?.id ?: "-1", tabSortEnum)}）"
        rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.text = tvQuestionCount
    }

    /**
     * True only when the right-side filter drawer is open; a missing layout counts as closed.
     */
    override fun isOpenOfRight(): Boolean {
        return rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.isDrawerOpen(Gravity.RIGHT) == true
    }

    /**
     * Exposes the presenter's current selection, or null while no presenter is available.
     */
    val selectionsBean: SelectionsBean? get() {
        return (presenter as CollectedWrongQuestionPresenter?)?.selectionsBean
    }

    override fun layoutId(): Int {
        return R.layout.fragment_collected_wrong_question
    }

}
