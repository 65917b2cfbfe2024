/*
 * Shows one subject's offline wrong-question records inside CollectedWrongQuestionActivity, with a
 * filter drawer, a switch between a plain list and a two-column grid, a manage mode for batch
 * delete, export, review, move, catalog linking and tagging, and a draggable photo entry. Each
 * page load goes through onRefreshData, which hands the drawer selections and the activity's
 * current sort bean to the presenter before asking it for the page; the presenter's results come
 * back through bindData. Selection state lives on the items themselves (isCanChecked, isChecked),
 * and updateSelectAll rebuilds the bottom bar from them after every change. EventBus events and
 * the needRefresh flag trigger later reloads.
 */
package com.xh.gqstu.offline.ui

import android.animation.ObjectAnimator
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

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.PermissionHelper
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontAdjustTextView
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.toast
import com.xh.common.manager.UserDegreeManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.OnClickHelper
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.CollectedEmptyView
import com.xh.common.widget.CommonDialog
import com.xh.common.widget.DialogCallback
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.PressEffectImageView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionStaggerAdapter
import com.xh.gqstu.collectedquestions.view.BatchUpdateCollectTypeDialog
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.DialogHelp
import com.xh.gqstu.main.view.PhotoDragHelper
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.WrongBookOffLineSelector
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.adapter.OffLineQuestionAdapter
import com.xh.gqstu.offline.bean.UpdateOfflineQesReviewState
import com.xh.gqstu.offline.contract.OffLineContract
import com.xh.gqstu.offline.presenter.OffLineQuestionListPresenter
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PPListener
import com.xh.photoplus.PhotoPlus
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view and as the single click listener for every toolbar and bottom-bar
 * view; onClick tells them apart by view id.
 */
class OffLineQuestionListFragment: BaseRefreshRecyclerListFragment<OffLineQuestionListPresenter, OffLineQuestion>(),
        OffLineContract.View, CollectedWrongQuestionActivity.ISortManager, View.OnClickListener {

    /**
     * Read from the "KEY_SUBJECT_ID" argument in initPresenter and left at 0 when absent; export,
     * tagging, moving and catalog linking all use it.
     */
    private var subjectId: Int = 0
    /**
     * Set once in createAdapter; setDisplayMode reattaches this same instance instead of building
     * a new adapter.
     */
    private var mAdapter: OffLineQuestionAdapter? = null
    /**
     * Loaded in initView before checkState runs; when true, checkState always hides the photo
     * count badge.
     */
    private var isCustomer = false
    private var wrongBookSelector: WrongBookOffLineSelector? = null
    /**
     * Set by takePhoto and by ChooseTextbookEvent; onResume runs one refreshBegin and clears it,
     * so the list reloads when the user comes back from the camera or textbook screen.
     */
    private var needRefresh = false

    override fun createAdapter(): IListAdapter<OffLineQuestion> {
        mAdapter = OffLineQuestionAdapter(context)
        return mAdapter!!
    }

    override fun initView() {
        super.initView()
        // Must be read before the checkState call at the end of this method, which depends on it.
        isCustomer = MmkvUtils.getCustomer()

        presenter?.init()
        val emptyView =  CollectedEmptyView(activity)
        emptyView.updateEmptyText("暂时还没有错题~")
        // Calls closeAll on the adapter each time the user starts dragging the list.
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState){
                    mAdapter?.closeAll()
                }
            }
        })

        refreshController?.emptyView = emptyView
        refreshController.registerAdapterLoadMore(OffLineQuestionAdapter::class.java, true)

        // Stagger mode uses a two-column vertical staggered grid with dp_12 padding on both sides;
        // list mode uses a LinearLayoutManager with no padding. setDisplayMode repeats the same
        // choice when the mode changes.
        val isStaggerMode = presenter.isStaggerMode()
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.isSelected = isStaggerMode
        var padding = 0
        if (isStaggerMode) {
            val lm = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            // GAP_HANDLING_NONE stops the grid from moving items between columns to fill gaps
            // after data changes.
            lm.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = lm
            padding = resources.getDimension(R.dimen.dp_12).toInt()
        } else {
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = LinearLayoutManager(activity)
        }
        mAdapter?.setStaggerMode(isStaggerMode)
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.setPadding(padding, 0, padding, 0)

        // Runs after the layout is set so the badge matches the photo button's current visibility.
        checkState()
    }

    /**
     * setDisplayMode calls this again. Click and checked listeners are replaced by the new ones,
     * but a new PhotoDragHelper is bound each time.
     */
    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener {
            onRefreshData(it)
        }

        // Export, add-review and delete stay disabled until updateSelectAll finds at least one
        // checked item.
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = false
        rootView?.findViewById<ImageView>(R.id.iv_more)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.setOnClickListener(this)
        rootView?.findViewById<FontTextView>(R.id.tv_offline_wrong)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_filter)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_dao_chu)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_edit)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.setOnClickListener(this)
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnClickListener(this)
        val dragHelper = PhotoDragHelper()
        dragHelper.bindDragView(rootView.findViewById<View>(R.id.fl_photo))
        {
            takePhoto()
        }

        // The label switches between cancel-select-all and select-all on every checked change,
        // including the programmatic ones in updateSelectAll and resetBottomManageLayout.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnCheckedChangeListener{
            _, isChecked ->
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text = if (isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
        }

        rootView?.findViewById<CardView>(R.id.layout_manage_export)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.setOnClickListener(this)
        // Child-click ids: 1 opens the detail with false as the last argument, 5 confirms and
        // deletes this one item, 6 opens the send dialog, 7 opens the detail with true, and 9 only
        // recomputes the selection bar after an item's check state changes.
        mAdapter?.setOnItemChildViewClickListener { itemView, position, id, data ->
            val item = mAdapter?.getItem(position)
            if (item != null){
                when(id){
                    1 -> {
                        // The detail opens only when examineStatus is 1, or when it is 0 and the
                        // user has the "watch_first" function; any other status does nothing.
                        if (1 == item.examineStatus ||
                                (0 == item.examineStatus && canLookReview())) {
                            AppRouter.nextOfflineQuestionDetail(context,
                                    item.questionId, presenter.selectionsBean, false)
                        }
                    }
                    5->{
                        // Skips the dialog when the fragment is no longer attached.
                        activity?:return@setOnItemChildViewClickListener
                        CommonDialog.showDeleteStyleDialog(activity!!,"题目删除","确认删除此道题目吗？",object : DialogCallback {
                            override fun onConfirm() {
                                (presenter as OffLineQuestionListPresenter).deleteCollectQuestions(listOf(item))
                            }
                        })
                    }
                    6->{
                        SendQuestionDialogFragment.newInstance(item).show(requireActivity().supportFragmentManager)
                    }
                    7,9->{
                        if (id == 9) {
                            updateSelectAll()
                        }else{
                            if (1 == item.examineStatus ||
                                    (0 == item.examineStatus && canLookReview())) {
                                AppRouter.nextOfflineQuestionDetail(context,
                                        item.questionId, presenter.selectionsBean, true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every page load, the first page and any later page alike, comes through here, so the latest
     * drawer filter and sort tab are always applied. The textbook tab uses sortBeanWithTextbook
     * and the other tabs use sortBean. With no sort manager the sort bean is null, and before
     * initFilter has run the drawer selections are null.
     */
    private fun onRefreshData(pageIndex: Int) {
        // Detached fragment: no load is started.
        val activity = this.activity ?: return
        val selectionsBean : SortBean?
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK )
            sortManagerSelector.sortBeanWithTextbook else sortManagerSelector?.sortBean
        selectionsBean = sortBean
        presenter.updateSelectionBean(wrongBookSelector?.selectionsBean,selectionsBean )
        presenter.onRefresh(pageIndex)
    }

    override fun layoutId(): Int = R.layout.fragment_offline_wrong_question

    override fun isRegisterEventBus(): Boolean = true

    /**
     * Builds the filter panel inside the drawer for the given subject. Finishing the filter
     * reloads the list and closes the drawer; cancelling only closes it. The other callbacks do
     * nothing.
     */
    override fun initFilter(subjectId: Int) {
        val activity = this.activity ?: return
        wrongBookSelector = WrongBookOffLineSelector(subjectId, activity,
                rootView.findViewById<LinearLayout>(R.id.layout_drawer_content_filter),
                object : SelectionsCallback<OffLineSelectionsBean>() {
                    override fun onLoading(isLoading: Boolean) {

                    }

                    override fun onSaveBeforeFinish(selectionsBean: OffLineSelectionsBean) {
                    }

                    override fun onFinish(selectionsBean: OffLineSelectionsBean) {
                        // The new selections take effect because onRefreshData reads
                        // wrongBookSelector.selectionsBean on the next load.
                        refreshController.refreshBegin()
                        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                    }

                    override fun onCancel() {
                        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                    }
                })
        // LOCKED_CLOSED blocks opening the drawer by swipe; it still opens through the openDrawer
        // call made by iv_filter.
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            // The host's photo entry is shown again once the drawer has closed and is hidden while
            // the drawer is settling. The cast assumes the host is CollectedWrongQuestionActivity.
            override fun onDrawerClosed(drawerView: View) {
                (activity as CollectedWrongQuestionActivity).showPhoto(true)
            }

            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_SETTLING) {
                    (activity as CollectedWrongQuestionActivity).showPhoto(false)
                }
            }
        })
    }

    /**
     * subjectId is set here, before the presenter exists, so the presenter and every later use see
     * the same value.
     */
    override fun initPresenter(): OffLineQuestionListPresenter {
        subjectId = arguments?.getInt("KEY_SUBJECT_ID") ?: 0
        return OffLineQuestionListPresenter(subjectId)
    }

    /**
     * After a delete, resetBottomManageLayout leaves manage mode and the list reloads. The host
     * then reloads the side list that matches the active tab: the textbook catalog for the
     * textbook tab, otherwise the category list.
     */
    override fun onDeleteCollectQuestionsSuccess() {
        showToast("删除成功")
        resetBottomManageLayout()
        refreshController.refreshBegin()
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    /**
     * Resets the bottom bar (which leaves manage mode) and then unchecks every selectable item. It
     * does not notify the adapter; callers reload or navigate afterwards.
     */
    private fun clearManageCheckStatus() {
        resetBottomManageLayout()
        getCanSelectList().forEach {
            it.isChecked = false
        }
    }

    /**
     * Same follow-up as a delete but without a toast. EVENT_BATCH_MODIFY_COLLECT_TYPE also leads
     * here.
     */
    override fun onUpdateCategoryTypeSuccess() {
        clearManageCheckStatus()
        refreshController.refreshBegin()
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    /**
     * The camera opens only after camera permission is granted, using PP_FUN_LIST and a
     * TakePhotoListener bound to this fragment.
     */
    override fun toTakePhoto() {
        val activity = this.activity?: return
        PermissionHelper.checkCameraPermission(activity, object : PermissionHelper.IPermissionCallBack {
            override fun onGranted() {
                PhotoPlus.openCamera(requireContext(),
                        PPConfig(PPAndCameraUtil.PP_FUN_LIST, listener = TakePhotoListener(this@OffLineQuestionListFragment),
                                sceneDes = "错题本列表页打开拍题组件"))
            }
        })
    }

    /**
     * Applies a new display mode. It empties the adapter, rebuilds the layout manager and padding
     * the same way initView does, rebinds listeners, reattaches the adapter to both the
     * RecyclerView and the refresh controller, turns load-more back on and saves the mode through
     * the presenter.
     */
    override fun setDisplayMode(isStaggerMode: Boolean) {
        activity ?: return
        mAdapter?.clear()
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.isSelected = isStaggerMode
        var padding = 0
        if (isStaggerMode) {
            val lm = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            lm.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = lm
            padding = resources.getDimension(R.dimen.dp_12).toInt()
        } else {
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = LinearLayoutManager(activity)
        }
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.setPadding(padding, 0, padding, 0)
        initListener()
        mAdapter?.setStaggerMode(isStaggerMode)
        // Assigning the adapter again makes the RecyclerView rebind its rows under the new layout
        // manager.
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.adapter = mAdapter
        refreshController.setListAdapter(mAdapter as IListAdapter<OffLineQuestion>)
        refreshController.isLoadMoreEnable = true
        presenter.saveDisplayMode()
    }

    /**
     * Newly loaded items bring their own isChecked values, so the selection bar is recomputed
     * after the controller takes the list.
     */
    override fun bindData(offLineList: List<OffLineQuestion>?) {
        mAdapter?.closeAll()
        refreshController?.refreshComplete(offLineList)
        updateSelectAll()
    }

    override fun refreshComplete(list: MutableList<OffLineQuestion>?) {
        super.refreshComplete(list)
    }

    /**
     * A new sort tab replaces the drawer filter with an empty OffLineSelectionsBean, so old
     * filters never combine with the new sort, and then reloads.
     */
    override fun refreshDataListBySort() {
        updateTitle()
        wrongBookSelector?.selectionsBean = OffLineSelectionsBean()
        refreshController.refreshBegin()
    }

    /**
     * Builds the title from presenter.getNumber using the active tab's sort bean. A missing id
     * becomes "-1" and a missing type becomes TAB_SORT_CUSTOM. For example, if getNumber returns
     * 8, the title reads 线下错题（8）.
     */
    override fun updateTitle() {
        val activity = activity ?: return
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) sortManagerSelector.sortBeanWithTextbook else sortManagerSelector?.sortBean
        val type = sortBean?.tabSortType ?: TabSortEnum.TAB_SORT_CUSTOM
        val count =  "线下错题（" + presenter.getNumber(sortBean?.id?: "-1", type) + "）"
        rootView?.findViewById<FontTextView>(R.id.tv_offline_wrong)?.text = count
    }

    /**
     * Only selectable items change. With none of them, a toast appears when selecting all, and
     * updateSelectAll still runs so the checkbox returns to unchecked.
     */
    private fun selectAllQuestions(isSelectAll: Boolean) {
        val list = getCanSelectList()
        if (list.isEmpty()) {
            if (isSelectAll) {
                toast("暂无可选的题目")
            }
            updateSelectAll()
            return
        }
        list.forEach {
            it.isChecked = isSelectAll
        }
        // A full notify is used because any number of rows may have changed.
        mAdapter?.notifyDataSetChanged()
        updateSelectAll()
    }

    /**
     * All selection logic goes through this filter, so rows with isCanChecked false never count or
     * get toggled. It returns an empty list when there is no adapter.
     */
    private fun getCanSelectList(): List<OffLineQuestion> {
        val list = (mAdapter?.list ?: arrayListOf()).filter {
            it.isCanChecked
        }
        return list
    }

    private fun getSelectList(): List<OffLineQuestion> {
        val list = getCanSelectList().filter {
            it.isChecked
        }
        return list
    }

    /**
     * Rebuilds the bottom bar from the selectable items. With 5 selectable and 5 checked: the
     * checkbox is checked, the actions are enabled, the count shows 5, and the parenthesised
     * prefix and suffix are used. With 2 of 5 checked: the checkbox text is cleared and the plain
     * prefix and suffix are used. With 0 checked: the actions are disabled and the label reads
     * select-all.
     */
    private fun updateSelectAll() {
        val list = getCanSelectList()
        val checkedCount = list.count { it.isChecked }
        // The checkedCount > 0 test keeps an empty list from counting as all checked, since 0 ==
        // 0.
        val isAllChecked = checkedCount > 0 && checkedCount == list.size
        val isClickable = checkedCount > 0
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = isAllChecked
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = isClickable
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = isClickable
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = isClickable
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = isClickable

        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = checkedCount.toString()
        // Reads back the checkbox state that was just set above.
        if (!isClickable || rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked == true) {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.let {
                it.text = if (it.isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
            }
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "（已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题）"
        } else {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text = ""
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题"
        }
    }

    /**
     * True when at least one selectable item is checked; the more button uses it to refuse an
     * empty selection.
     */
    private fun isSelected(): Boolean {
        val checkedCount = getCanSelectList().count { it.isChecked }
        val isClickable = checkedCount > 0
        return isClickable
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.paints.R.id.iv_more -> {
                if (!isSelected()) {
                    ToastUtils.showToast("请选中题目")
                    return
                }
                showMorePop()
            }
            R.id.layout_manage_export -> {
                // Export goes ahead only when the subscription check passes; that check shows its
                // own toast otherwise.
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    layoutManagerExport()
                }
            }
            R.id.tv_offline_wrong ->{
                (activity as CollectedWrongQuestionActivity).showChooseModeDialog(v, 2)
            }
            R.id.iv_filter -> {
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.END)
            }
            R.id.iv_dao_chu -> {
                // iv_dao_chu enters manage mode in its export form, behind the same subscription
                // check; iv_edit enters the delete form without any check.
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    switchListManage(true)
                }
            }
            R.id.iv_edit -> switchListManage(false)
            // By the time the click fires the checkbox has already toggled, so its new state is
            // the target for every selectable item.
            R.id.cb_select_all_status -> selectAllQuestions(rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked ?: false)
            R.id.iv_take_photo -> takePhoto()
            R.id.iv_switch_list_mode -> {
                switchDisplayMode()
            }
            R.id.layout_manage_delete -> showDeleteDialog()
            R.id.layout_add_review -> batchAddReview()
        }
    }

    /**
     * Sends one JoinRepeatLearnRequest per checked row in the whole adapter list. Once
     * AddReviewModel calls back, selections are cleared and the list reloads.
     */
    private fun batchAddReview() {
        val list = mAdapter?.list?: return
        val reviewRequestList = mutableListOf<JoinRepeatLearnRequest>()
        list.forEach {
            if (it.isChecked) reviewRequestList.add(JoinRepeatLearnRequest(1,
                    it.offlineUrl, it.questionId, it.subjectId))
        }
        AddReviewModel.addReviewBatch(reviewRequestList) {
            clearManageCheckStatus()
            refreshController?.refreshBegin()
        }
    }

    /**
     * Opens a three-entry menu whose positions map to move (0), link to catalog (1) and edit tags
     * (2); the menu dismisses itself after any choice.
     */
    private fun showMorePop() {
        val optionsPopupWindow = OptionsPopupWindow()
        optionsPopupWindow.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val list = mutableListOf<String>()
        list.add("移动到")
        list.add("关联目录")
        list.add("修改标签")
        optionsPopupWindow.init(context, list, -1)
        val color = ResourceUtils.getColor(context?.resources, R.color.color_white)
        optionsPopupWindow.setCheckStatusColors(intArrayOf(color, color))
        val location = IntArray(2)
        requireView().findViewById<ImageView>(R.id.iv_more).getLocationOnScreen(location)
        val height = requireView().findViewById<ImageView>(R.id.iv_more).height
        val marginTop = context?.resources?.getDimension(R.dimen.dp_32)
        // Measuring with zero, that is UNSPECIFIED, specs gives the content height before the
        // popup is shown; the offset below needs it.
        optionsPopupWindow.contentView.measure(0, 0)
        // The negative y offset places the popup above the button. For a 300 px popup, a 60 px
        // button and a 96 px dp_32, the offset is -456, so the popup's bottom sits 96 px above the
        // button's top.
        optionsPopupWindow.showAsDropDown(requireView().findViewById<ImageView>(R.id.iv_more), 0,
                -(optionsPopupWindow.contentView.measuredHeight + height + marginTop!!).toInt())
        optionsPopupWindow.setOnItemClickListener { position ->
            when (position) {

                0 -> showMoveToDialog()
                1 -> showLinkToDirectory()
                2 -> showUpdateCollectTypeDialog()
            }
            optionsPopupWindow.dismiss()
        }
    }

    /**
     * Refused while a refresh or load-more is running, and refused for taps within 1000 ms of the
     * last one (keyed by the activity class name). Otherwise it leaves manage mode and asks the
     * presenter to switch.
     */
    private fun switchDisplayMode() {
        val isRefreshing = rootView?.findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.isRefreshing?: false
        if (isRefreshing || refreshController.isMoreLoading) {
            showToast("数据加载中，请稍候...")
            return
        }
        val activity = this.activity ?: return

        if (OnClickHelper.isFastDoubleClick(activity.javaClass.simpleName, 1000)) {
            showToast("切换太快了")
            return
        }
        resetBottomManageLayout()
        (presenter as OffLineQuestionListPresenter).switchDisplayMode()
    }

    /**
     * needRefresh is set before any check, so the next onResume reloads even when no photo is
     * taken. A null todayPhoto shows the restricted-use dialog and 0 shows the used-up dialog. Any
     * other value, including negatives, goes on to presenter.getUserDegree.
     */
    fun takePhoto() {
        needRefresh = true
        val activity = this.activity ?: return
        val todayPhoto = UserDegreeManager.get().todayPhoto
        if (!SubscribeStatusUtil.checkedStatusIsSubscribedWithShowDialog(activity)) {
            return
        }
        if (todayPhoto == null) {
            DialogHelp.showTakePhotoHintDialog(activity, "诚拍分过低，已被限制线下拍照功能使用，请联系学校运营老师解禁。")
        } else if (todayPhoto == 0) {
            DialogHelp.showTakePhotoHintDialog(activity, "今日次数已用完，合理规范使用线下录题功能可增加次数。")
        } else {
            presenter?.getUserDegree()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            refreshController.refreshBegin()
            needRefresh = false
        }
    }

    /**
     * Builds one ExportInfo per selected item, using updateOfflineUrl as its only image and a
     * mastery tag. No selection is refused, as is more than 300 items (300 passes, 301 does not).
     * Then it opens the export preview and clears the selection.
     */
    private fun layoutManagerExport() {
        val selectList = getSelectList()
        val exportInfoList = ArrayList<ExportInfo>(selectList.size)
        selectList.forEach {
            val questionId = it.questionId
            val questionImageList = arrayListOf(it.updateOfflineUrl)
            val tag = "掌握程度-" + CommonUtils.formatMastery(it.masteryId)
            exportInfoList.add(ExportInfo(questionImageList, questionId, null, tag))
        }
        if (exportInfoList.isEmpty()) {
            showToast("请选择要导出的题目")
            return
        }
        if (exportInfoList.size > 300) {
            ToastUtils.showShort("单次导出不能超过300条")
            return
        }
        val exportPreBean = ExportInfoBean()
        exportPreBean.exportFormat = "4"
        exportPreBean.exportWay = 1
        exportPreBean.subjectName = DictionaryHelper.querySubjectById(subjectId).name
        exportPreBean.subjectId = subjectId
        exportPreBean.exportInfoList = exportInfoList
        AppRouter.nextExportPreview(context, exportPreBean)
        clearManageCheckStatus()
    }

    /**
     * Wraps each checked row's current subject, grade, textbook version, book and catalog into a
     * TopicCatalogBean and opens the textbook chooser for the whole batch.
     */
    private fun showLinkToDirectory() {
        val activity = activity ?: return
        val topicList = mAdapter?.list ?: return
        val topicBeanList = ArrayList<TopicCatalogBean>()
        topicList.filter { it.isChecked }.forEach {
            topicBeanList.add(TopicCatalogBean(it.questionId, it.subjectId, it.grade,
                    it.textBookVersion, it.bookId, it.catalogId))
        }
        val textbookCatalogBean = TextbookCatalogBean(subjectId, 1, topicBeanList)
        TextbookCatalogHelper.toChooseTextbookView(activity, textbookCatalogBean)
    }

    /**
     * A new dialog is created on each call and given only the checked rows.
     */
    private fun showMoveToDialog() {
        val activity = activity ?: return
        val topicList = mAdapter?.list ?: return
        val dialog = BatchUpdateCollectTypeDialog(2)
        dialog.subjectId = subjectId
        val topicBeanList: MutableList<OffLineQuestion> = ArrayList()
        topicList.forEach {
            if (it.isChecked) {
                topicBeanList.add(it)
            }
        }
        dialog.questionBeanListOffline = topicBeanList
        dialog.show(activity.supportFragmentManager)
    }


    /**
     * Created on first use and then reused; each call re-applies its settings and its submit
     * callback.
     */
    private var tagDialogFragment: TagDialogFragment? = null
    private fun showUpdateCollectTypeDialog() {
        val activity = this.activity ?: return
        val topicList = mAdapter?.list ?: return
        // With no checked rows the tag dialog is not opened.
        val topicBeanList = topicList.filter { it.isChecked }

        if (topicBeanList.isEmpty()) {
            return
        }

        val tagBean = createCacheTagBean(topicBeanList)
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.apply {
            setShowSubject(true)
            setCacheTagBean(tagBean)
            setShowAddReview(false)
            setShowSort(false)
            // The callback captures this call's topicBeanList, so the submit applies to the rows
            // that were checked when the dialog opened.
            setSubmitCallBack { cacheTagBean: CacheTagBean ->
                tagDialogFragment?.dismiss()
                this@OffLineQuestionListFragment.presenter?.updateCategoryType(topicBeanList, cacheTagBean)
            }
        }

        tagDialogFragment?.setSubjectId(subjectId)?.show(activity.supportFragmentManager)
    }


    /**
     * Pre-fills subject, mastery and wrong-reason labels from the first selected question only.
     * The caller returns early on an empty selection, so index 0 exists.
     */
    private fun createCacheTagBean(selectedQuestions: List<OffLineQuestion>): CacheTagBean {
        val cacheTagBean = CacheTagBean()
        val questionBean = selectedQuestions[0]
        cacheTagBean.subjectId = questionBean.subjectId
        cacheTagBean.mastery = questionBean.masteryId
        cacheTagBean.wrongReasonList = questionBean.wrongLabelList
        return cacheTagBean
    }

    /**
     * Passes onCancelClickListener to the host's cancel button only when the host is
     * CollectedWrongQuestionActivity.
     */
    private fun showCancel(isShow: Boolean) {
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            activity.showCancel(isShow, onCancelClickListener)
        }
    }

    /**
     * True when manage mode was last entered for export and false when it was entered for editing;
     * switchListManage compares new requests against it.
     */
    private var lastModel = false

    /**
     * 列表管理
     */
    private fun switchListManage(isExportModel: Boolean) {
        if (null == mAdapter) {
            return
        }
        var isManageMode = false
        when (mAdapter) {
            is OffLineQuestionAdapter -> {
                mAdapter?.inManageMode = !(lastModel == isExportModel && mAdapter!!.inManageMode)
                isManageMode = mAdapter?.inManageMode ?: false
            }
            else -> {
                val adapter = mAdapter as? CollectedQuestionStaggerAdapter
                adapter ?: return
                adapter.inManageMode = !(lastModel == isExportModel && adapter.inManageMode)
                isManageMode = adapter.inManageMode
            }
        }
        lastModel = isExportModel
        showBottomManageLayout(isManageMode, isExportModel)
        showCancel(isManageMode)
    }

    /**
     * The bar's visibility is always VISIBLE; showing and hiding slide it by its own height over
     * 200 ms. The export form makes delete INVISIBLE, which keeps its space. The photo button is
     * GONE during manage mode, and checkState then hides the badge.
     */
    private fun showBottomManageLayout(isShowBottomLayout: Boolean, isShowExportLayout: Boolean) {
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.visibility = View.VISIBLE
        if (isShowExportLayout) {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.VISIBLE
        }
        rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility = if (!isShowBottomLayout) View.VISIBLE else View.GONE
        checkState()
        val view = rootView?.findViewById<View>(R.id.layout_bottom_manage)?: return
        if (isShowBottomLayout) {
            ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f).setDuration(200)
                    .start()
        } else {
            ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()).setDuration(200)
                    .start()
        }
    }

    /**
     * Captures the checked rows when the dialog opens and puts their count in the title. For
     * example, 3 rows gives 确认删除已选中的3道题目吗？.
     */
    private fun showDeleteDialog() {
        val topicList = mAdapter?.list?: return
        val topicBeanList = topicList.filter { it.isChecked }
        var title = "确认删除已选中的"
        title += topicBeanList.size
        title += "道题目吗？"
        activity?:return
        CommonDialog.showDeleteStyleDialog(activity!!,"题目删除",title,
                object : DialogCallback {
                    override fun onConfirm() {
                        (presenter as OffLineQuestionListPresenter).deleteCollectQuestions(topicBeanList)
                    }
                })
    }

    
    /**
     * Clears the selection controls. If manage mode is on, calling switchListManage with lastModel
     * repeats the last kind, which by its toggle rule turns manage mode off.
     */
    private fun resetBottomManageLayout() {
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = false
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = "0"
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = false
        mAdapter?: return
        if (mAdapter!!.inManageMode) {
            switchListManage(lastModel)
        }
    }

    /**
     * The host's cancel button uses the same same-kind toggle, so pressing it always leaves manage
     * mode.
     */
    private var onCancelClickListener: CollectedWrongQuestionActivity.OnCancelClickListener = object : CollectedWrongQuestionActivity.OnCancelClickListener {
        override fun onCancelClick() {
            switchListManage(lastModel)
        }
    }

    /**
     * Updates lastRepeatLearnTime on every row whose questionId matches and notifies each of those
     * rows individually.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateReview(event: UpdateOfflineQesReviewState) {
        mAdapter?.list?.forEachIndexed { index, data ->
            if (data.questionId == event.questionId) {
                data.lastRepeatLearnTime = event.lastRepeatLearnTime
                mAdapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * A batch type change runs the type-update follow-up, a new offline question reloads the list
     * and refreshes the badge, and a classify update reloads only when its status is 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.action) {
            "EVENT_BATCH_MODIFY_COLLECT_TYPE" -> {
                onUpdateCategoryTypeSuccess()
            }
            "EVENT_OFFLINE_QUESTION" -> {
                refreshBegin()
                checkState()
            }
            "EVENT_CLASSIFY_UPDATE" -> {
                // Data that is not a ClassifyEventMsg is ignored.
                val event = eventMsg.data as? ClassifyEventMsg ?: return
                if (event.status == 3) {
                    refreshBegin()
                    val activity = activity
                    if (activity is CollectedWrongQuestionActivity) {
                        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
                        if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                            activity.updateTextbookCatalogList()
                        } else {
                            activity.updateCategoryList()
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not reload right away. It marks a reload for the next onResume and tells the sort
     * manager to reload its textbook data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        needRefresh = true
        val activity = activity
        if (activity != null) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            sortManagerSelector?.isReloadTextbookData = true
        }
    }

    /**
     * Reports whether the filter drawer on the end side is open; returns false when the view is
     * missing.
     */
    override fun isOpenOfRight(): Boolean{
        val openOfRight = rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.isDrawerOpen(Gravity.END) ?:false
        return openOfRight
    }

    /**
     * The badge shows only when the photo button is visible, todayPhoto is not null, the stored
     * subject id list is non-empty and the user is not a customer. Negative counts display as 0:
     * -2 shows 0次 and 3 shows 3次. A null todayPhoto deselects the button. With an empty subject
     * list, the badge and button are left as they were.
     */
    private fun checkState(){
        val visibility = rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.run {
            visibility == View.VISIBLE
        }?: false
        if (!visibility) {
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
            return
        }
        val todayPhoto = UserDegreeManager.get().todayPhoto
        if (todayPhoto == null) {
            rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = false
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
        } else {
            val subjectIds = MmkvUtils.getSubjectIdList()
            if (!subjectIds.isNullOrEmpty()) {
                rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = true
                MmkvUtils.getSubjectIdList()
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.VISIBLE
                val todayPhotoLeft = (if (todayPhoto < 0) 0 else todayPhoto).toString() + "次"
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.text = todayPhotoLeft
            }
        }
        if (isCustomer) {
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
        }
    }

    /**
     * Returns the selections the presenter holds, which onRefreshData updates before each load.
     */
    fun getSelectionsBean(): OffLineSelectionsBean? {
        val selectionsBean = (presenter as OffLineQuestionListPresenter).selectionsBean
        return selectionsBean
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns whether the user has the "watch_first" function. It gates opening the detail of
         * items whose examineStatus is 0.
         */
        fun canLookReview(): Boolean {
            val canLook = UserDegreeManager.get()
                    .hasFunction("watch_first")
            return canLook
        }
    }
}
