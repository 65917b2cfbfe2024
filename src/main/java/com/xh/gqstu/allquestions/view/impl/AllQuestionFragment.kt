/*
 * Shows one paged list that mixes online collected wrong questions and offline questions, and lets
 * the user filter, sort, select, export, delete, retag, move, link to a textbook catalogue and add
 * questions to review. The presenter loads and sorts the data and calls back through the view
 * interface, while this fragment turns taps, drawer results and event-bus messages into presenter
 * calls and keeps the bottom manage bar in step with what is checked. The adapter holds the shared
 * state: each bean's isChecked flag plus the adapter's inManageMode, which, together with
 * lastModel, decides whether edit or export controls are shown. Every refresh first pushes the
 * current filter selections and sort bean into the presenter, and each display-mode switch builds
 * a new adapter whose listeners must be registered again through initListener.
 */
package com.xh.gqstu.allquestions.view.impl

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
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
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.response.RecommendResponse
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
import com.xh.gqstu.allquestions.adapter.AllQuestionsAdapter
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.allquestions.presenter.AllQuestionPresenter
import com.xh.gqstu.allquestions.view.IAllQuestionsView
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.collectedquestions.view.BatchUpdateCollectTypeDialog
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.exported.dialog.ExportModelDialogFragment
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.WrongBookAllSelector
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter drives the fragment through IAllQuestionsView, and the host activity queries it
 * through ISortManager. A single onClick, which dispatches on view id, handles every toolbar and
 * bottom-bar view registered in initView.
 */
class AllQuestionFragment : BaseRefreshRecyclerListFragment<AllQuestionPresenter, AllQuestionBean>(),
        IAllQuestionsView,
        CollectedWrongQuestionActivity.ISortManager,
        View.OnClickListener {


    /**
     * Holds the right-drawer filter state and is built in initFilter. Its selectionsBean is read
     * at the start of every refresh, so until initFilter runs the presenter receives null
     * selections.
     */
    var wrongBookSelector: WrongBookAllSelector? = null

    /**
     * Set by createAdapter and replaced by setDisplayMode. Every selection helper reads this
     * adapter's list, so check states on the old list are dropped when the mode switches.
     */
    private var mAdapter: AllQuestionsAdapter? = null
    /**
     * Created on first use in showPlayer, reused afterwards, and closed in onStop.
     */
    private var mPlayer: AccessoryPlayer? = null
    /**
     * Makes the first onResume a no-op, so updateCollectQuestions runs only when the user comes
     * back to an already shown fragment.
     */
    private var initialed: Boolean = false
    /**
     * True when the last manage mode entered was export and false for edit mode. switchListManage
     * compares the requested mode with this value to choose between toggling and staying in manage
     * mode.
     */
    private var lastModel: Boolean = false
    /**
     * Created once and reused by showUpdateCollectTypeDialog, which overwrites its fields before
     * each show.
     */
    private var tagDialogFragment: TagDialogFragment? = null

    /**
     * The presenter is built from the fragment arguments.
     */
    override fun initPresenter(): AllQuestionPresenter {
        return AllQuestionPresenter(arguments)
    }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnClickListener(this)
        // Fires on user taps and also on programmatic changes from updateSelectAll and
        // resetBottomManageLayout, so the label always matches the checked state unless
        // updateSelectAll blanks it afterwards.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                rootView.findViewById<CheckBox>(R.id.cb_select_all_status).text = if (isChecked) {
                    getString(R.string.cancel_selected_all)
                } else {
                    getString(R.string.selected_all)
                }
            }
        })
        // Export and delete stay disabled until updateSelectAll finds at least one checked
        // question.
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_export)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_more)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_filter)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_edit)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_dao_chu)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.setOnClickListener(this)
        // The online/offline chooser can only be tapped in offline-question mode. Otherwise its
        // compound drawables are removed, so the label shows no chooser indicator.
        if (MmkvUtils.isOfflineQuestion()) {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setOnClickListener(this)
        } else {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setCompoundDrawables(null, null, null, null)
        }

        with(refreshController) {
            contentView.run {
                // With no item animator, the partial rebinds from selectAllQuestions redraw items
                // in place without change animations.
                itemAnimator = null
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Image loads pause while the list is dragged or flung and resume once it is
                    // idle. The finishing check skips the Glide calls while the host activity is
                    // closing.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (activity?.isFinishing == true) return
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(requireActivity()).resumeRequests()
                        } else {
                            Glide.with(requireActivity()).pauseRequests()
                        }
                    }
                })
            }
            setEmptyView(CollectedEmptyView(activity))
            registerAdapterLoadMore(AllQuestionsAdapter::class.java, true)
        }

        (presenter as AllQuestionPresenter).init()

        // Runs for each refresh or page load. It picks the sort bean of the active tab (the
        // textbook tab uses sortBeanWithTextbook, all others use sortBean), the same rule
        // getSortBean and updateTitle use, then hands it with the drawer selections to the
        // presenter before passing the listener argument on to onRefresh.
        setOnRefreshPageListener {
            val activity = activity ?: return@setOnRefreshPageListener
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            val sortBean = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                sortManagerSelector?.sortBeanWithTextbook
            } else {
                sortManagerSelector?.sortBean
            }
            (presenter as AllQuestionPresenter).updateSelectionBean(wrongBookSelector?.selectionsBean, sortBean)
            (presenter as AllQuestionPresenter).onRefresh(it)
        }
    }

    /**
     * Builds the filter drawer for the given subject. Locking it closed stops edge swipes from
     * opening it, although openDrawer from iv_filter still works because DrawerLayout allows
     * programmatic opening while locked.
     */
    override fun initFilter(subjectId: Int) {
        val activity = activity ?: return
        wrongBookSelector = WrongBookAllSelector(subjectId, activity,
                rootView.findViewById<LinearLayout>(R.id.layout_drawer_content_filter),
                object : SelectionsCallback<SelectionsBean>() {
                    override fun onLoading(isLoading: Boolean) {

                    }

                    override fun onSaveBeforeFinish(selectionsBean: SelectionsBean) {
                    }


                    // refreshBegin goes through the refresh listener, which reads
                    // wrongBookSelector's updated selectionsBean, so the new filter is applied
                    // before the drawer closes.
                    override fun onFinish(selectionsBean: SelectionsBean) {
                        refreshController.refreshBegin()
                        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                    }

                    override fun onCancel() {
                        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                    }

                })

        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // 2 equals DrawerLayout.STATE_SETTLING, so the host hides its photo once the
                // drawer starts animating, whether it is opening or closing, and onDrawerClosed
                // shows it again.
                if (newState == 2) {
                    (activity as CollectedWrongQuestionActivity).showPhoto(false)
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerClosed(drawerView: View) {
                (activity as CollectedWrongQuestionActivity).showPhoto(true)
            }

            override fun onDrawerOpened(drawerView: View) {
            }

        })
    }

    /**
     * Appends the subject name in full-width parentheses to the base title. A null or empty name
     * leaves the base title unchanged.
     */
    override fun setMainTitle(subjectName: String?) {
        val str = getString(R.string.wrong_question_book)
        setTitle(str + if (subjectName.isNullOrEmpty()) "" else "（" + subjectName + "）")
    }


    /**
     * Uses the presenter's current staggerMode so the first adapter matches the saved display
     * mode, and keeps the reference in mAdapter for the selection helpers.
     */
    override fun createAdapter(): IListAdapter<AllQuestionBean> {
        val adapter = AllQuestionsAdapter(context, (presenter as AllQuestionPresenter).staggerMode)
        mAdapter = adapter
        return adapter
    }


    /**
     * The host activity's cancel button calls switchListManage with the current lastModel. Because
     * the modes match, inManageMode is toggled off.
     */
    private val onCancelClickListener = object : CollectedWrongQuestionActivity.OnCancelClickListener {
        override fun onCancelClick() {
            switchListManage(lastModel)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!initialed) {
            initialed = true
            return
        }
        (presenter as AllQuestionPresenter).updateCollectQuestions()
    }

    /**
     * Registers the child-click listener on whichever adapter mAdapter holds right now, so
     * setDisplayMode calls this again after it swaps adapters. Online items react only when
     * isCheckDetailEnable is true. Any exception, such as a stale position after the list shrinks,
     * is printed instead of crashing.
     */
    override fun initListener() {
        super.initListener()
        mAdapter?.setOnItemChildViewClickListener { view: View?, position: Int, action: Int, obj: Any? ->
            try {
                val allQuestionBean = mAdapter?.list?.get(position) ?: return@setOnItemChildViewClickListener
                if (allQuestionBean.collectedQuestionBean != null) {
                    val it = allQuestionBean.collectedQuestionBean!!
                    if (it?.isCheckDetailEnable == true) {
                        onOnlineChildItemClick(action, position, it, obj)
                    }
                } else if (allQuestionBean.offlineQuestion != null) {
                    val it = allQuestionBean.offlineQuestion!!
                    onOfflineChildItemClick(action, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles child-view actions reported by the adapter for online items. obj carries an
     * item-specific payload, which only the recommend branch reads.
     */
    private fun onOnlineChildItemClick(action: Int, position: Int, questionBean: CollectedQuestionBean, obj: Any? = null) {
        when (action) {
            //删除收藏
            1 -> {
                (presenter as AllQuestionPresenter).cancelOperation(position, questionBean)
            }

            // The micro-lecture dialog opens only when the subscription check passes; otherwise
            // that check shows its own toast.
            2 -> {
                val activity = activity ?: return

                val questionID = questionBean.questionId
                if (!SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    return
                }
                MicroLectureDialogFragment.newInstance(questionID).show(activity.supportFragmentManager)
            }

            //听录音
            3 -> {
                val listeningUrl = questionBean.fileListeningUrl
                (presenter as AllQuestionPresenter).onListeningClick(listeningUrl)
            }

            //查看解析
            4 -> {
                startQuestionDetailActivity(position)
            }

            6 -> {
                startNewQuestionActivity(questionBean)
            }

            7 -> {
                val activity = activity ?: return
                WrongDialogFragment.newInstance(questionBean.questionId)
                        .show(activity.supportFragmentManager)
            }
            // An item checkbox changed, so the bar, counter and select-all state are recomputed.
            9 -> updateSelectAll()
            // Asks the presenter for redo parameters, passing the tapped question's id (or an
            // empty string if it has none) and the presenter's online-only subset of the adapter
            // list. The presenter later answers through startAnswerQuestionActivity.
            10 -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    (presenter as AllQuestionPresenter)
                            .getAnswerQuestionStartParams(
                                    mAdapter?.list?.get(position)?.collectedQuestionBean?.questionId
                                            ?: "",
                                    (presenter as AllQuestionPresenter).getOnlineAllQuestionList(mAdapter?.list))
                }
            }
            // Fetches recommended questions for the tapped question. The id comes from obj when
            // obj is present, as a QTQuestion, and otherwise from the collected record. The
            // progress indicator is hidden in both callbacks, and a null or empty id list shows a
            // toast instead of navigating.
            11 -> {
                showProgress()
                val subjectId = (presenter as AllQuestionPresenter).subjectId
                val questionId = if (obj == null) {
                    questionBean.collectQuestion?.questionId
                } else {
                    (obj as QTQuestion).qtQuestionEntity.questionContent.questionId
                }
                NetworkApiFactoryImpl.getInstance().commonApi
                        .recommend(subjectId!!, questionId, object : AbstractOnApiListener<RecommendResponse>() {
                            override fun onSuccess(data: RecommendResponse) {
                                hideProgress()
                                if (data.questionIds == null || data.questionIds.size == 0) {
                                    showToast("没有更多了")
                                    return
                                }
                                AppRouter.nextRecommendDoQuestion(context, data, subjectId!!, questionId)
                            }

                            override fun onError(bean: RequestFailBean) {
                                hideProgress()
                                httpFailed(bean)
                            }
                        })
            }
        }
    }

    /**
     * Handles child actions for offline items, which have their own action set apart from the
     * shared select action 9.
     */
    private fun onOfflineChildItemClick(action: Int, it: OffLineQuestion) {
        when (action) {
            9 -> updateSelectAll()
            // Deletion goes through a confirmation dialog and sends a one-element list to the
            // presenter.
            5 -> {
                val activity = activity ?: return
                CommonDialog.showDeleteStyleDialog(activity, "题目删除", "确认删除此道题目吗？", object : DialogCallback {
                    override fun onConfirm() {
                        (presenter as AllQuestionPresenter).deleteOfflineQuestions(arrayListOf(it))
                    }
                })
            }
            6 -> {
                SendQuestionDialogFragment.newInstance(it).show(requireActivity().supportFragmentManager)
            }
            // Opens the offline viewer only when examineStatus is 1, or when it is 0 and
            // canLookReview() allows it. For example, status 2 returns at once, and status 0 with
            // canLookReview false also returns. Action 7 also sets reAnswer.
            1, 7 -> {
                // 审核通过，或审核中且允许查看时才能打开
                if (it.examineStatus != 1
                        && (it.examineStatus != 0 || !OffLineQuestionListFragment.canLookReview())) {
                    return
                }
                Intent(context, AllQuestionOfflineActivity::class.java).run {
                    putExtra("questionId", it.questionId)
                    // The viewer receives the presenter's whole item list and controlData as well
                    // as the tapped id.
                    putExtra("items", (presenter as AllQuestionPresenter?)?.allQuestionDto)
                    putExtra("curQuestionId", it.questionId)
                    putExtra("subjectId", (presenter as AllQuestionPresenter?)?.subjectId?:0)
                    putExtra("controlData", (presenter as AllQuestionPresenter).controlData)
                    if (action == 7) {
                        putExtra("reAnswer", true)
                    }
                    context.startActivity(this)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_online_wrong -> {
                (activity as CollectedWrongQuestionActivity).showChooseModeDialog(v, 0)
            }
            R.id.iv_filter -> {
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.RIGHT)//打开
            }
            R.id.iv_edit -> {
                switchListManage(false)
            }
            R.id.cb_select_all_status -> {
                // CompoundButton toggles itself before calling the click listener, so isChecked
                // here is already the new state the user asked for.
                val selected = rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked ?: false
                selectAllQuestions(selected)
            }
            //delete
            R.id.layout_manage_delete -> {
                showDeleteDialog()
            }
            // The export toolbar button enters manage mode in export layout (true), while iv_edit
            // enters it in delete/review layout (false).
            R.id.iv_dao_chu -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    switchListManage(true)
                }
            }
            //export
            R.id.tv_export -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    layoutManagerExport()
                }
            }
            // Builds one review request per checked item. Online items need a collectQuestion and
            // are sent with type 0 and no URL. Offline items are sent with type 1, their
            // offlineUrl and an empty id if theirs is null. A bean whose online and offline parts
            // are both checked adds two requests. The trailing lambda clears the checks and
            // reloads the collected questions.
            R.id.layout_add_review -> {
                val questionBeanList = mAdapter?.list ?: return

                val reviewQuestionDataList = ArrayList<JoinRepeatLearnRequest>()
                for (questionBean in questionBeanList) {
                    val collectedQuestionBean = questionBean.collectedQuestionBean
                    val collectQuestion = collectedQuestionBean?.collectQuestion
                    if (collectedQuestionBean?.isChecked == true && collectQuestion != null) {
                        val questionId = collectQuestion.questionId
                        reviewQuestionDataList.add(JoinRepeatLearnRequest(
                                0,
                                null,
                                questionId,
                                collectQuestion.subjectId))
                    }

                    val offlineQuestion = questionBean.offlineQuestion
                    if (offlineQuestion?.isChecked == true) {
                        reviewQuestionDataList.add(JoinRepeatLearnRequest(
                                1,
                                offlineQuestion.offlineUrl,
                                offlineQuestion.questionId ?: "",
                                offlineQuestion.subjectId))
                    }
                }
                AddReviewModel.addReviewBatch(reviewQuestionDataList) {
                    clearManageCheckStatus()
                    (presenter as AllQuestionPresenter).updateCollectQuestions()
                }
            }
            R.id.iv_switch_list_mode -> {
                switchDisplayMode()
            }
            // The more menu opens only when at least one question, online or offline, is checked.
            com.paints.R.id.iv_more -> {
                if (!isSelected()) {
                    ToastUtils.showToast("请选中题目")
                    return
                }
                showMorePop()
            }
        }
    }

    /**
     * Shows a three-item popup above iv_more. Items 0, 1 and 2 open the move dialog, catalogue
     * linking and tag editing, and the popup is dismissed after any choice.
     */
    private fun showMorePop() {
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val items = ArrayList<String>()
        items.add("移动到")
        items.add("关联目录")
        items.add("修改标签")
        window.init(context, items, -1)
        val color = ResourceUtils.getColor(context!!.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(color, color))
        val intArray = IntArray(2)
        requireView().findViewById<ImageView>(R.id.iv_more).getLocationOnScreen(intArray)
        val height = requireView().findViewById<ImageView>(R.id.iv_more).height
        val dimension = context!!.resources.getDimension(R.dimen.dp_32)
        // The popup content is measured with unspecified specs to get its height before it is
        // shown.
        window.contentView.measure(0, 0)
        // showAsDropDown places the popup under the anchor, so the negative y-offset lifts it
        // above. For example, a 96px anchor with dp_32 at 96px and a 300px popup gives an offset
        // of -492.
        window.showAsDropDown(requireView().findViewById<ImageView>(R.id.iv_more), 0, -(height + dimension + window.contentView.measuredHeight).toInt())

        window.setOnItemClickListener { pos ->
            when (pos) {
                0 -> showMoveToDialog()
                1 -> showLinkToDirectory()
                2 -> showUpdateCollectTypeDialog()
            }
            window.dismiss()
        }

    }

    /**
     * Takes a snapshot of the checked items and does nothing when there are none. The tag dialog
     * is pre-filled from the first checked item, and on submit it dismisses and sends that same
     * snapshot with the edited tags to the presenter.
     */
    private fun showUpdateCollectTypeDialog() {
        val activity = activity ?: return
        val questionBeanList = mAdapter?.list ?: return
        val selectedQuestions = questionBeanList.filter {
            (it.collectedQuestionBean?.isChecked == true) || (it.offlineQuestion?.isChecked == true)
        }
        if (selectedQuestions.isEmpty()) {
            return
        }
        val tagCacheBean: CacheTagBean = createCacheTagBean(selectedQuestions)

        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }

        tagDialogFragment?.run {
            showSubject = true
            cacheTagBean = tagCacheBean
            showAddReview = false
            showSort = false
            submitCallBack = fun(cacheTagBean: CacheTagBean) {
                tagDialogFragment?.dismiss()
                (presenter as AllQuestionPresenter?)?.updateCategoryType(selectedQuestions, cacheTagBean)
            }
            setSubjectId((presenter as AllQuestionPresenter).subjectId?:0)?.show(activity.supportFragmentManager)
        }
    }

    /**
     * Only the first item seeds the dialog, and the caller must pass a non-empty list because
     * index 0 is read directly. For an online item, each wrong label maps to its label text, with
     * an empty string for null labels. An offline item passes its wrongLabelList through
     * unchanged. An item with neither part leaves the defaults.
     */
    private fun createCacheTagBean(selectedQuestions: List<AllQuestionBean>): CacheTagBean {
        val tagCacheBean = CacheTagBean()
        val questionBean = selectedQuestions[0]
        val collectedQuestionBean = questionBean.collectedQuestionBean
        if (collectedQuestionBean != null) {
            tagCacheBean.run {
                subjectId = collectedQuestionBean.collectQuestion?.subjectId?:0
                mastery = collectedQuestionBean.collectQuestion?.masteryId?:0
                val wrongReasonTypeList = ArrayList<String>()
                val wrongLabelList = if (!collectedQuestionBean.collectQuestion?.wrongLabelList.isNullOrEmpty()) {
                    collectedQuestionBean.collectQuestion?.wrongLabelList
                } else null
                if (!wrongLabelList.isNullOrEmpty()) {
                    wrongLabelList.forEach {
                        wrongReasonTypeList.add(it.label ?: "")
                    }
                }
                this.wrongReasonList = wrongReasonTypeList
            }

        } else if (questionBean.offlineQuestion != null) {
            tagCacheBean.run {
                subjectId = questionBean.offlineQuestion?.subjectId?:0
                mastery = questionBean.offlineQuestion?.masteryId?:0
                wrongReasonList = questionBean.offlineQuestion?.wrongLabelList
            }
        }
        return tagCacheBean
    }

    /**
     * Exports checked online questions only, since offline items are never collected here. An
     * empty selection shows a toast and stops.
     */
    private fun layoutManagerExport() {
        val activity = activity ?: return
        val questionBeanList = mAdapter?.list ?: return
        val selectedExportInfoList = ArrayList<ExportInfo>()
        val selectedQuestions: MutableList<QTQuestion> = ArrayList<QTQuestion>()
        for (questionBean in questionBeanList) {

            val collectedQuestionBean = questionBean.collectedQuestionBean
            val collectQuestion = collectedQuestionBean?.collectQuestion
            if (collectedQuestionBean?.isChecked == true && collectQuestion != null) {
                val scene = collectQuestion.scene
                // Scene 2 and scene 1 each map to a source caption, and any other scene gets an
                // empty caption.
                val resourceStr = if (scene == 2) {
                    "来源:学海题舟"
                } else if (scene == 1) {
                    "来源:云作业"
                } else ""
                val questionId = collectQuestion.questionId
                val exportInfo = ExportInfo(
                        null,
                        questionId,
                        resourceStr,
                        null
                )
                selectedExportInfoList.add(exportInfo)

                // The ExportInfo has already been added, so an item without a QTQuestion still
                // counts for export but adds nothing to qtQuestionList, and the two lists can then
                // differ in length.
                val selectedQ = collectedQuestionBean.qtQuestionList?.firstOrNull() ?: continue
                selectedQuestions.add(selectedQ)
            }
        }
        if (selectedExportInfoList.size <= 0) {
            showToast("请选择要导出的题目")
            return
        }

        val fragment = ExportModelDialogFragment()
        (presenter as AllQuestionPresenter).subjectId?.let {
            fragment.run {
                subjectId = it
                subjectName = DictionaryHelper.querySubjectById(it).name
            }
        }
        fragment.run {
            exportInfoList = selectedExportInfoList
            qtQuestionList = selectedQuestions
            onOkClickListener = object : ExportModelDialogFragment.OnOkClickListener {
                override fun onOkClick() {
                    clearManageCheckStatus()
                }
            }
        }
        fragment.show(activity.supportFragmentManager)
    }

    /**
     * Runs on the main thread through EventBus, which requires isRegisterEventBus to return true.
     * EVENT_COLLECT_UPDATE only marks the presenter for reload, while the other actions start a
     * refresh, either at once or under a condition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.action) {
            "EVENT_COLLECT_UPDATE" -> {
                (presenter as AllQuestionPresenter).setReload(true)
            }
            "EVENT_BATCH_DELETE_COLLECT_QUESTIONS" -> {
                refreshData()
            }
            "EVENT_ACTION_QUESTION_CHANGED" -> {
                refreshBegin()
            }
            "EVENT_CLASSIFY_UPDATE" -> {
                // Data that is not a ClassifyEventMsg ends handling here, and only status 3
                // triggers a refresh.
                val eventMsgData: ClassifyEventMsg = if (eventMsg.data is ClassifyEventMsg) eventMsg.data as ClassifyEventMsg else null
                        ?: return
                if (eventMsgData.status == 3) {
                    refreshData()
                }
            }
            "EVENT_BATCH_MODIFY_COLLECT_TYPE" -> {
                // After a batch type change the checks are cleared. On the textbook tab the list
                // always refreshes along with the catalogue. On other tabs it refreshes unless the
                // sort bean id is "-1", but the category list is always updated.
                clearManageCheckStatus()
                val activity = activity
                if (activity !is CollectedWrongQuestionActivity) return
                val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
                if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                    refreshData()
                    activity.updateTextbookCatalogList()
                } else {
                    val sortBean = sortManagerSelector?.sortBean
                    if (sortBean?.id != "-1") {
                        refreshData()
                    }
                    activity.updateCategoryList()
                }
            }
        }
    }

    /**
     * After a textbook is chosen, the presenter and the host's sort selector are both marked to
     * reload, and manage mode is left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        (presenter as AllQuestionPresenter?)?.setReload(true)
        val activity = activity
        if (activity != null) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            sortManagerSelector?.isReloadTextbookData=true
        }
        resetBottomManageLayout()
    }

    /**
     * Resets the bar first, which also leaves manage mode, then unchecks each online item. It does
     * not notify the adapter.
     */
    private fun clearManageCheckStatus() {
        resetBottomManageLayout()
        val questionList = mAdapter?.list ?: return
        for (questionBean in questionList) {
            val collectedQuestionBean = questionBean.collectedQuestionBean ?: continue
            collectedQuestionBean.isChecked = false
        }
    }

    /**
     * 是否选中题目
     *
     * @return true 选中，false 未选中
     */
    private fun isSelected(): Boolean {
        // Counts online and offline checks separately, so a bean with both parts checked counts
        // twice. The same rule is used in updateSelectAll and isCheckListSize.
        var selectCount = 0
        mAdapter?.list?.forEach {
            if (it.collectedQuestionBean?.isChecked==true) {
                selectCount++
            }
            if (it.offlineQuestion?.isChecked==true) {
                selectCount++
            }
        }
        return selectCount > 0
    }

    /**
     * The select-all box is checked only when at least one item is selected and every checkable
     * item is selected. For example, 3 of 3 gives checked, 2 of 3 gives unchecked, and 0 checkable
     * items gives unchecked.
     */
    private fun updateSelectAll() {
        var selectedCount = 0
        mAdapter?.list?.forEach {
            if (it.collectedQuestionBean?.isChecked==true) {
                selectedCount++
            }
            if (it.offlineQuestion?.isChecked==true) {
                selectedCount++
            }
        }
        // enable drives the review, export and delete controls, and the raw count goes into the
        // counter text.
        val enable = selectedCount > 0
        // Setting isChecked here runs the OnCheckedChangeListener from initView, which rewrites
        // the checkbox label. Blanking the label below therefore has to come after this line. A
        // programmatic isChecked never fires the OnClickListener, so selectAllQuestions is not
        // re-entered.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked =
            enable && selectedCount == isCheckListSize()
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = enable
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = enable
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = enable
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = enable
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = enable
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = selectedCount.toString()
        // When some but not all items are checked, the checkbox label is blanked and the counter
        // appears without parentheses. Otherwise the label is restored and the counter is wrapped
        // in parentheses. For example, 2 of 3 checked gives a blank label, while 0 checked gives
        // the select-all label and a parenthesised 0.
        if (enable && !(rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked == true)) {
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
     * Checks or unchecks only items that isCheckListSize also counts (online with
     * isCheckDetailEnable, offline with isCanChecked), so selecting all makes selectedCount equal
     * that size and updateSelectAll ticks the box. An empty or missing list still refreshes the
     * bar.
     */
    private fun selectAllQuestions(isChecked: Boolean) {
        val questionList = mAdapter?.list
        if (questionList == null || questionList.isEmpty()) {
            updateSelectAll()
            return
        }

        questionList.forEach {
            val questionBean = it.collectedQuestionBean
            if (questionBean?.isCheckDetailEnable==true) {
                questionBean.isChecked = isChecked
            }

            val offLineQuestion = it.offlineQuestion
            if (offLineQuestion?.isCanChecked==true) {
                offLineQuestion.isChecked = isChecked
            }

        }
        // Passing a payload lets the adapter rebind items partially instead of doing a full
        // rebind.
        mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0, 0)
        updateSelectAll()
    }

    /**
     * Counts the items that can be checked, using the same per-part rule as the selected counts,
     * so a fully checked list compares equal.
     */
    private fun isCheckListSize(): Int {
        var size = 0
        mAdapter?.list?.forEach {
            if (it.collectedQuestionBean?.isCheckDetailEnable==true) {
                size++
            }
            if (it.offlineQuestion?.isCanChecked==true) {
                size++
            }
        }
        return size
    }

    /**
     * 跳转新的做题页面
     */
    private fun startNewQuestionActivity(questionBean: CollectedQuestionBean) {
        val newQuestionId = questionBean.newQuestionId ?: return
        val intent = Intent(activity, LookQuestionActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", newQuestionId)
        startActivity(intent)
    }

    /**
     * 跳转到已部署的题目解析
     *
     * @param position
     */
    private fun startQuestionDetailActivity(position: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            val questionBean = mAdapter?.list?.get(position) ?: return@launch

            val collectedQuestionBean = questionBean?.collectedQuestionBean
            if (collectedQuestionBean?.isCheckDetailEnable != true) {
                return@launch
            }

            val questionDetailDataList = ArrayList<QuestionDetailData>()
            val questionId = collectedQuestionBean.questionId

            val list =
                    (presenter as AllQuestionPresenter).onlineAllQuestionBeans ?: return@launch

            val fragment = this@AllQuestionFragment

            list.forEachIndexed { index, questionBean ->
                val questionId = questionBean.questionId
                if (!questionId.isNullOrEmpty() && questionBean.isCheckDetailEnable) {
                    val closeAnswer = !questionBean.forbidCheckAnswerReason.isNullOrEmpty()
                    val questionDetailData = QuestionDetailData(questionBean.questionId, questionBean.hasMicroLecture, closeAnswer,
                            questionBean.collectQuestion?.lastRepeatLearnTime?:0)
                    questionDetailData.realIndex = index
                    questionDetailData.subjectId = (fragment.presenter as AllQuestionPresenter?)?.subjectId?:0
                    questionDetailDataList.add(questionDetailData)
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                fragment.startQuestionDetailActivity(questionDetailDataList, list, questionId)
            }
        }
    }

    /**
     * Called by the presenter after getAnswerQuestionStartParams has prepared the redo list and
     * start index.
     */
    override fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int) {
        val activity = activity ?: return
        AppRouter.nextRedoQuestion(activity, subjectId, questionList, index)
    }

    /**
     * After tags are updated, the checks are cleared, the list reloads, and the host refreshes the
     * side list that matches the active tab.
     */
    override fun onUpdateCategoryTypeSuccess() {
        clearManageCheckStatus()
        refreshController.refreshBegin()
        val activity = activity
        if (activity !is CollectedWrongQuestionActivity) return
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            activity.updateTextbookCatalogList()
        } else {
            activity.updateCategoryList()
        }
    }

    /**
     * Returns null when the fragment is detached.
     */
    override fun getCurSortManagerSelector(): SortManagerSelector? {
        val activity=activity?:return null
        return CollectedWrongQuestionActivity.getSortManagerSelector(activity)
    }


    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    /**
     * A negative count is shown as 0. For example, -1 becomes a title ending in "（0）" and 12
     * becomes one ending in "（12）".
     */
    override fun updateTitle(count: Int) {
        var tip = "全部错题"
        tip += "（" + if (count < 0) {
            "0" + "）"
        } else {
            count.toString() + "）"
        }
        rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.text = tip
    }

    override fun getQuestionCount(): Int {
        return (presenter as AllQuestionPresenter).getQuestionCount()
    }

    /**
     * Both counts come from the host, which must be a CollectedWrongQuestionActivity because the
     * cast is unchecked.
     */
    override fun getOnlineQuestionCount(): Int {
        return (activity as CollectedWrongQuestionActivity).getOnlineQuestionCount()
    }

    override fun getOfflineQuestionCount(): Int {
        return (activity as CollectedWrongQuestionActivity).getOfflineQuestionCount()
    }

    /**
     * Uses the same tab rule as the refresh listener and returns null when detached.
     */
    override fun getSortBean(): SortBean? {
        val activity = activity?:return null
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        return if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            sortManagerSelector?.sortBeanWithTextbook
        } else {
            sortManagerSelector?.sortBean
        }
    }

    /**
     * 从列表到分栏切换
     */
    private fun switchDisplayMode() {
        // Switching is refused while a pull-to-refresh or a load-more is in progress.
        val refreshing = rootView?.findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.isRefreshing
                ?: false
        //正在下拉刷新或者加载更多的时候，不能切换
        if (refreshing || refreshController.isMoreLoading) {
            showToast("数据加载中，请稍候...")
            return
        }

        val activity = activity ?: return
        // Debounced for 1000 ms, keyed on the host activity's class name.
        if (OnClickHelper.isFastDoubleClick(activity.javaClass.simpleName, 1000)) {
            showToast("切换太快了")
            return
        }
        // Manage mode is left before the presenter switches, so the old adapter is not replaced
        // while still in manage mode.
        resetBottomManageLayout()
        (presenter as AllQuestionPresenter).switchDisplayMode()
    }

    private fun resetBottomManageLayout() {
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = false
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = "0"
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = false//加入复习
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = false
        val adapter = mAdapter ?: return
        if (adapter.inManageMode) {
            switchListManage(lastModel)
        }
    }

    /**
     * 切换展示模式，并记忆展示模式
     */
    override fun setDisplayMode(isStaggerMode: Boolean) {
        // Clears the old adapter and installs a fresh layout manager and adapter. The staggered
        // mode uses two vertical spans with 12dp side padding, and the linear mode uses no
        // padding.
        val activity = activity ?: return
        mAdapter?.clear()
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.isSelected=isStaggerMode
        val padding: Int
        if (isStaggerMode) {
            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            //防止瀑布流布局的时候出现item变换的情况
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
            padding = resources.getDimension(R.dimen.dp_12).toInt()
        } else {
            val layoutManager = LinearLayoutManager(activity)
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
            padding = 0
        }
        mAdapter = AllQuestionsAdapter(activity, isStaggerMode)
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.setPadding(padding, 0, padding, 0)
        // This must come after mAdapter is reassigned, because initListener attaches the click
        // listener to whatever mAdapter holds.
        initListener()
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.adapter = mAdapter
        with(refreshController) {
            setListAdapter(mAdapter)
            setLoadMoreEnable(true)

        }
        //记忆展示模式
        (presenter as AllQuestionPresenter).saveDisplayMode()
    }

    /**
     * Shows or hides the host's cancel button only when the host is a
     * CollectedWrongQuestionActivity.
     */
    private fun showCancel(show: Boolean) {
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            activity.showCancel(show, onCancelClickListener)
        }
    }

    /**
     * The same mode toggles manage mode, and a different mode always turns it on. For example,
     * starting from off, edit turns it on in edit layout; export then keeps it on and switches the
     * layout; cancel sends export again, which turns it off.
     */
    private fun switchListManage(isExportModel: Boolean) {
        val adapter = mAdapter ?: return
        adapter.inManageMode = if (lastModel == isExportModel) {
            !adapter.inManageMode
        } else {
            true
        }
        lastModel = isExportModel
        showBottomManageLayout(adapter.inManageMode, isExportModel)
        showCancel(adapter.inManageMode)
    }

    /**
     * @param show 是否处于管理模式
     * @param isExportModel 是否状态为导出
     */
    private fun showBottomManageLayout(show: Boolean, isExportModel: Boolean) {
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.visibility = View.VISIBLE
        if (isExportModel) {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.GONE
        }
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.let {
            if (show) {
                ObjectAnimator.ofFloat(it, "translationY", it.height.toFloat(), 0f)
                        .setDuration(200)
                        .start()
            } else {
                ObjectAnimator.ofFloat(it, "translationY", 0f, it.height.toFloat())
                        .setDuration(200)
                        .start()
            }
        }
    }

    /**
     * A custom message is shown as a toast and used as the refresh error. Otherwise the generic
     * HTTP failure handling runs and its message is used.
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

    override fun refreshData() {
        refreshController.refreshBegin()
    }

    override fun getAdapterList(): MutableList<AllQuestionBean>? {
        return mAdapter?.list
    }


    /**
     * Does nothing once the activity is destroyed. Otherwise it reuses one player, resets it,
     * rebinds it to the activity, loads the local file, shows it, then toggles playback.
     */
    override fun showPlayer(localPath: String) {
        if (Utils.isActivityDestroyed(activity)) {
            return
        }
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()
                ?.initView(activity)
                ?.setParams(localPath)
                ?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying(): Boolean? {
        return mPlayer?.isPlaying
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    /**
     * The player is closed each time the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        mPlayer?.closePlayer()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_all_question
    }

    override fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger {
        return QuestionViewItemOfStagger(rootView.findViewById<RecyclerView>(R.id.contentView) as ViewGroup)
    }

    /**
     * On the first page, a fresh staggered layout manager discards earlier span positions.
     * refreshComplete already sorts, notifies and updates the bar, and the list is then sorted and
     * fully notified again.
     */
    override fun refreshStaggerDataList(pageIndex: Int, dataList: ArrayList<AllQuestionBean>) {
        if (pageIndex == 1) {
            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            //防止瀑布流布局的时候出现item变换的情况
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
        }
        refreshComplete(dataList)
        (presenter as AllQuestionPresenter).sortQuestionList(mAdapter?.list)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * After the base class takes the page, the adapter list is sorted in place and fully rebound,
     * and the bar is resynced with any checks that remain.
     */
    override fun refreshComplete(list: List<AllQuestionBean>?) {
        super.refreshComplete(list)
        (presenter as AllQuestionPresenter).sortQuestionList(mAdapter?.list)
        mAdapter?.notifyDataSetChanged()
        updateSelectAll()
    }

    override fun refreshDataOfPositions(positionToBeRefresh: ArrayList<Int>) {
        for (position in positionToBeRefresh) {
            mAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * An out-of-range position is ignored. When the last item goes, a full refresh starts instead
     * of showing an empty list.
     */
    override fun deleteQuestionView(position: Int) {
        val questionInfoList = mAdapter?.list ?: return
        if (position in 0 until questionInfoList.size) {
            questionInfoList.removeAt(position)
        }

        if (questionInfoList.isEmpty()) {
            refreshBegin()
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Requires the presenter's subject id. Online ids fall back from the record to the bean and
     * then to an empty string, and a missing subject falls back to the presenter's. Online ids and
     * offline ids go into separate lists, and every catalogue entry goes into catalogList.
     */
    private fun showLinkToDirectory() {
        val activity = activity ?: return
        val questionBeanList = mAdapter?.list ?: return
        val subjectId = (presenter as AllQuestionPresenter).subjectId ?: return
        val catalogList = ArrayList<TopicCatalogBean>()
        val onlineQuestionIdList = ArrayList<String>()
        val offlineQuestionList = ArrayList<String>()
        val selectedQuestions = questionBeanList.filter {
            (it.collectedQuestionBean?.isChecked == true) || (it.offlineQuestion?.isChecked == true)
        }
        for (questionBean in selectedQuestions) {
            val collectedQuestionBean = questionBean.collectedQuestionBean
            if (collectedQuestionBean?.isChecked == true) {
                val question = collectedQuestionBean.collectQuestion
                val questionId = question?.questionId ?: collectedQuestionBean.questionId
                        ?: ""
                val bean = TopicCatalogBean(questionId, question?.subjectId ?: subjectId,
                        question?.grade ?: 0, question?.textBookVersion ?: 0, question?.bookId,
                        question?.catalogId)
                catalogList.add(bean)
                onlineQuestionIdList.add(questionId)
            }

            val offlineQuestion = questionBean.offlineQuestion
            if (offlineQuestion?.isChecked == true) {
                val bean = TopicCatalogBean(offlineQuestion.questionId ?: "", offlineQuestion.subjectId,
                        offlineQuestion.grade, offlineQuestion.textBookVersion, offlineQuestion.bookId,
                        offlineQuestion.catalogId)
                catalogList.add(bean)
                offlineQuestionList.add(offlineQuestion.questionId ?: "")
            }
        }
        val data = TextbookCatalogBean(subjectId, 0, catalogList, onlineQuestionIdList, offlineQuestionList)
        TextbookCatalogHelper.toChooseTextbookView(activity, data)
    }

    /**
     * Collects the checked items, adding a bean once for each of its parts that is checked, and
     * opens the move dialog with the presenter's subject id.
     */
    private fun showMoveToDialog() {
        val activity = activity ?: return
        val questionBeanList = mAdapter?.list ?: return
        val dialog = BatchUpdateCollectTypeDialog(0)
        dialog.subjectId = (presenter as AllQuestionPresenter).subjectId
        val selectedQuestions = ArrayList<AllQuestionBean>()
        questionBeanList.forEach {
            if (it.collectedQuestionBean?.isChecked == true) {
                selectedQuestions.add(it)
            }
            if (it.offlineQuestion?.isChecked == true) {
                selectedQuestions.add(it)
            }
        }
        dialog.questionBeanListAll = selectedQuestions
        dialog.show(activity.supportFragmentManager)
    }

    /**
     * Takes the checked items before the dialog opens. Online items without a collectQuestion are
     * skipped and not counted. For example, 2 online and 1 offline give 3 in the message, and
     * confirming deletes exactly those lists.
     */
    private fun showDeleteDialog() {
        val questionBeanList = mAdapter?.list ?: return

        val onlineQuestions = ArrayList<CollectQuestion>()
        val offlineQuestions = ArrayList<OffLineQuestion>()

        for (questionBean in questionBeanList) {
            val collectedQuestionBean = questionBean.collectedQuestionBean
            if (collectedQuestionBean?.isChecked == true) {
                val question = collectedQuestionBean.collectQuestion
                if (question != null) {
                    onlineQuestions.add(question)
                }
            }

            val offlineQuestion = questionBean.offlineQuestion
            if (offlineQuestion?.isChecked == true) {
                offlineQuestions.add(offlineQuestion)
            }
        }
        val msg = "确认删除已选中的" + (onlineQuestions.size + offlineQuestions.size) + "道题目吗？"
        val activity = activity ?: return
        CommonDialog.showDeleteStyleDialog(activity, "题目删除", msg, object : DialogCallback {
            override fun onConfirm() {
                (presenter as AllQuestionPresenter).deleteCollectQuestions(onlineQuestions, offlineQuestions)
            }
        })
    }

    /**
     * Resets manage mode, reloads the list, and refreshes the host side list for the active tab.
     */
    override fun onDeleteCollectQuestionsSuccess() {
        showToast("删除成功")
        resetBottomManageLayout()
        refreshData()
        val activity = activity ?: return
        if (activity is CollectedWrongQuestionActivity) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
            if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (presenter as AllQuestionPresenter).onDestroy()
    }

    /**
     * A sort change drops the drawer filters by replacing them with an empty SelectionsBean before
     * reloading.
     */
    override fun refreshDataListBySort() {
        wrongBookSelector?.selectionsBean = SelectionsBean()
        refreshController.refreshBegin()
    }


    /**
     * Leaves the title alone when the sort bean has a tagCode. Otherwise it asks the presenter for
     * the count, using "-1" when there is no id and the custom tab type when no type is set.
     */
    override fun updateTitle() {
        val activity = activity?:return
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            sortManagerSelector?.sortBeanWithTextbook
        } else {
            sortManagerSelector?.sortBean
        }
        if (!sortBean?.tagCode.isNullOrEmpty()) return

        val tabSortEnum = sortBean?.tabSortType?: TabSortEnum.TAB_SORT_CUSTOM
        val tip = "全部错题（" + (presenter as AllQuestionPresenter).getNumber(sortBean?.id?:"-1", tabSortEnum) + "）"
        rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.text = tip
    }

    override fun isOpenOfRight(): Boolean {
        return rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.isDrawerOpen(Gravity.RIGHT) == true
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }
}
