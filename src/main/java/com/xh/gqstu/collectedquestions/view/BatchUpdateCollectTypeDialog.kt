/*
 * Shows a dialog that moves a batch of selected collected questions into a different collection
 * category. The caller sets curType, subjectId and the one question list that matches curType.
 * initData then loads the subject's categories and pre-checks the category the selection already
 * shares. The user checks one category, or creates a new one from the footer, and OK passes it to
 * updateCollectType. That method sends the batch request. On success, dealDb writes the new
 * category and server timestamp into the local online/offline tables, and an EventBus message asks
 * other screens to refresh.
 */
package com.xh.gqstu.collectedquestions.view

import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.main.view.CollectFooterView
import com.xh.gqstu.main.view.condition.adapter.CollectListAdapter
import kotlinx.android.synthetic.main.dialog_fragment_collect_list.view.*

import org.greenrobot.eventbus.EventBus

/**
 * curType selects which of the three question lists every helper reads; any value other than
 * TYPE_ALL or TYPE_ONLINE falls into the offline branches.
 */
class BatchUpdateCollectTypeDialog(var curType: Int) :
    BaseDialogFragment() {
    private lateinit var listAdapter: CollectListAdapter
    /**
     * Kept after the create dialog is shown so the request callbacks in updateCollectType can
     * dismiss it and borrow its activity.
     */
    var createCollectTypeDialog: CreateCollectTypeDialogFragment? = null
    var footerView: CollectFooterView? = null

    companion object {
        const val TYPE_ALL: Int = 0
        const val TYPE_ONLINE: Int = 1
        const val TYPE_OFFLINE: Int = 2
    }

    /**
     * A null subjectId becomes 0 for the category query and the create dialog, but is passed
     * unchanged into UpdateCollectTypeReqBean.
     */
    var subjectId: Int? = null

    // 三种列表类型
    var questionBeanListAll: List<AllQuestionBean>? = null
    var questionBeanListOnline: List<CollectedQuestionBean>? = null
    /**
     * Only the list matching curType is read; in TYPE_ALL each AllQuestionBean may wrap an online
     * part, an offline part, or both.
     */
    var questionBeanListOffline: List<OffLineQuestion>? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_collect_list
    }

    override fun initView() {
        super.initView()
        // Not cancelable, so the dialog closes only through the cancel button, the footer, a
        // request result or a category-load error.
        isCancelable = false
        listAdapter = CollectListAdapter(context)
        rootView.listView.adapter = listAdapter
        footerView = CollectFooterView(context)
        rootView.listView.addFooterView(footerView)
        // The title counts the questions in the list chosen by curType, showing 0 when that list
        // is null.
        rootView.dialogTitle.text = "将已选${getCurList()?.size ?: 0}题移动到···"
    }

    override fun initListener() {
        super.initListener()
        // Every item is unchecked before the clicked one is toggled, so at most one category is
        // ever checked; clicking the already checked item leaves none checked.
        listAdapter.setOnItemChildViewClickListener { _, position, _, _ ->
            for (i in 0 until listAdapter.list.size) {
                listAdapter.getItem(i).isChecked = false
            }
            val bean: CollectCategoryBean = listAdapter.getItem(position)
            bean.isChecked = !bean.isChecked
            listAdapter.notifyDataSetChanged()
        }
        // This dialog is dismissed before the create dialog opens, yet afterCreate still calls
        // updateCollectType on this instance, relying on its adapter list and question lists.
        footerView?.setOnChildViewClickListener { _, _, _ ->
            dismissDialog()
            showCreateCollectTypeDialog()
        }
        rootView.okText.setOnClickListener {
            // 查找列表中被选择的收藏类型
            var newCollectType: CollectCategoryBean? = null
            // A null adapter list returns silently; otherwise the first checked category is taken,
            // or null when none is checked, which updateCollectType reports with a toast.
            val list = listAdapter.list ?: return@setOnClickListener
            for (t in list) {
                if (t.isChecked) {
                    newCollectType = t
                    break
                }
            }
            updateCollectType(newCollectType)
        }
        rootView.cancelText.setOnClickListener {
            dismissDialog()
        }
    }

    private fun showCreateCollectTypeDialog() {
        createCollectTypeDialog = CreateCollectTypeDialogFragment()
        createCollectTypeDialog?.subjectId = subjectId ?: 0
        createCollectTypeDialog?.list = listAdapter.list
        createCollectTypeDialog?.afterCreate = { newCollectType ->
            updateCollectType(newCollectType)
        }
        createCollectTypeDialog?.show(activity?.supportFragmentManager)
    }

    private fun updateCollectType(newCollectType: CollectCategoryBean?) {
        // Stops with a toast when there are no categories or none was chosen, before any question
        // checks or network call.
        if (listAdapter.list.isEmpty() || newCollectType == null) {
            ToastUtils.showShort("未选择待修改的分类")
            return
        }
        // 待修改的题目
        val curList = getCurList()
        if (curList.isNullOrEmpty()) {
            ToastUtils.showShort("未选择待修改的题目")
            return
        }
        // 拼凑批量修改 参数
        val reqBean = UpdateCollectTypeReqBean(subjectId, getQuestionIds(), newCollectType.id)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCollectType(
            reqBean,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    // The response string is the server update time; dealDb stores it in every
                    // updated row before the loader and dialogs close and before the refresh event
                    // is posted.
                    dealDb(data, newCollectType.id)
                    closeLoader()
                    dismissDialog()
                    ToastUtils.showToast("题目已保存至${newCollectType.categoryName ?: ""}")
                    createCollectTypeDialog?.dismissAllowingStateLoss()
                    // 通知刷新
                    EventBus.getDefault().post(EventMsg("EVENT_BATCH_MODIFY_COLLECT_TYPE", null))
                }

                override fun onError(bean: RequestFailBean) {
                    closeLoader()
                    // The activity can be null once this dialog has been dismissed through the
                    // footer path, so the create dialog's activity is used instead.
                    Utils.httpFailed(activity ?: createCollectTypeDialog?.activity, bean)
                    createCollectTypeDialog?.dismissAllowingStateLoss()
                }

            })
    }

    override fun initData() {
        super.initData()
        showLoader()

        // Categories are fetched for subjectId (0 when null), and the default selection is applied
        // before the list reaches the adapter, so the first redraw already shows it.
        HomeApiImpl.getHomeApi().getCategoryList(subjectId ?: 0, 1,
            object : AbstractOnApiListener<MutableList<CollectCategoryBean>>() {
                override fun onSuccess(data: MutableList<CollectCategoryBean>?) {
                    closeLoader()
                    setDefaultSelectedCollectType(data)
                    listAdapter.list = data
                    listAdapter.notifyDataSetChanged()
                }

                override fun onError(bean: RequestFailBean) {
                    closeLoader()
                    // A failed load closes the dialog, because nothing could be chosen without the
                    // category list.
                    dismissDialog()
                    Utils.httpFailed(activity, bean)
                }
            })
    }

    private fun setDefaultSelectedCollectType(list: MutableList<CollectCategoryBean>?) {
        // Nothing is pre-checked when there are no categories or no selected questions.
        if (list.isNullOrEmpty() || getCurList().isNullOrEmpty()) {
            return
        }
        val selectedPrimaryId = getSelectedPrimaryId()
        // Null (categories differ) and "" (no category found) both check the first category; for
        // example, questions whose first ids are "a" and "b" give null, so list[0] is checked.
        if (selectedPrimaryId.isNullOrEmpty()) {
            list[0].isChecked = true
            return
        }
        // Otherwise the category whose id equals the shared id is checked; if no category matches,
        // nothing is checked.
        for (bean in list) {
            if (bean.id == selectedPrimaryId) {
                bean.isChecked = true
                return
            }
        }
    }

    // 所选试题的 categoryIdList.get(0) 都相同时返回该值，否则返回 null
    private fun getSelectedPrimaryId(): String? {
        // The first question seeds the id: "" when its categoryIdList is null or empty, otherwise
        // its first entry. Each question, the first included, is then compared by
        // categoryIdList?.firstOrNull(). A first question with no categories therefore gives null,
        // because null never equals "".
        var selectedPrimaryId: String? = ""
        when (curType) {
            // In TYPE_ALL both parts of every wrapper are compared. An online first item seeds the
            // id first; if it also has an offline part, the offline block reseeds and scans again,
            // so the offline result is returned.
            TYPE_ALL -> {
                // 已选列表为空
                if (questionBeanListAll.isNullOrEmpty() || questionBeanListAll?.get(0) == null) {
                    return null
                }
                // 第一题为在线还是离线
                val firstBean = questionBeanListAll?.get(0)
                // 第一题如果是在线试题
                if (firstBean?.collectedQuestionBean != null) {
                    val categoryIdsList =
                        firstBean.collectedQuestionBean?.collectQuestion?.categoryIdList
                    if (categoryIdsList == null) {
                        selectedPrimaryId = ""
                    } else {
                        selectedPrimaryId = categoryIdsList.firstOrNull() ?: ""
                    }
                    // 看其余线
                    for (bean in questionBeanListAll!!) {
                        if (bean.collectedQuestionBean != null) {
                            val categoryIdsList1 =
                                bean.collectedQuestionBean?.collectQuestion?.categoryIdList
                            if (categoryIdsList1?.firstOrNull() != selectedPrimaryId) {
                                selectedPrimaryId = null
                                break
                            }
                        }
                        if (bean.offlineQuestion != null) {
                            if (bean.offlineQuestion?.categoryIdList?.firstOrNull() != selectedPrimaryId) {
                                selectedPrimaryId = null
                                break
                            }
                        }
                    }
                    // With only an online part, the first scan's result is final.
                    if (firstBean.offlineQuestion == null) {
                        return selectedPrimaryId
                    }
                }
                if (firstBean?.offlineQuestion != null) {
                    val categoryIdsList =
                        firstBean.offlineQuestion?.categoryIdList
                    if (categoryIdsList == null) {
                        selectedPrimaryId = ""
                    } else {
                        selectedPrimaryId = categoryIdsList.firstOrNull() ?: ""
                    }
                    // 看其余线
                    for (bean in questionBeanListAll!!) {
                        if (bean.collectedQuestionBean != null) {
                            val categoryIdsList1 =
                                bean.collectedQuestionBean?.collectQuestion?.categoryIdList
                            if (categoryIdsList1?.firstOrNull() != selectedPrimaryId) {
                                selectedPrimaryId = null
                                break
                            }
                        }
                        if (bean.offlineQuestion != null) {
                            if (bean.offlineQuestion?.categoryIdList?.firstOrNull() != selectedPrimaryId) {
                                selectedPrimaryId = null
                                break
                            }
                        }
                    }
                } else {
                    // A first wrapper with neither part has nothing to compare, so the result is
                    // null.
                    selectedPrimaryId = null
                }
            }
            // Example: first ids "x", "x", "x" return "x"; "x", "y" set null at the second
            // question and stop scanning.
            TYPE_ONLINE -> {
                if (questionBeanListOnline.isNullOrEmpty()) {
                    return null
                }
                val categoryIdsList = questionBeanListOnline?.get(0)?.collectQuestion?.categoryIdList
                if (categoryIdsList == null) {
                    selectedPrimaryId = ""
                } else {
                    selectedPrimaryId = categoryIdsList.firstOrNull() ?: ""
                }

                for (bean in questionBeanListOnline!!) {
                    if (bean.collectQuestion?.categoryIdList?.firstOrNull() != selectedPrimaryId) {
                        selectedPrimaryId = null
                        break
                    }
                }
            }
            else -> {
                // This branch also serves every curType other than TYPE_ALL and TYPE_ONLINE.
                if (questionBeanListOffline.isNullOrEmpty()) {
                    return null
                }
                val categoryIdsList = questionBeanListOffline?.get(0)?.categoryIdList
                if (categoryIdsList == null) {
                    selectedPrimaryId = ""
                } else {
                    selectedPrimaryId = categoryIdsList.firstOrNull() ?: ""
                }

                for (bean in questionBeanListOffline!!) {
                    if (bean.categoryIdList?.firstOrNull() != selectedPrimaryId) {
                        selectedPrimaryId = null
                        break
                    }
                }
            }
        }
        return selectedPrimaryId
    }

    /**
     * The result is typed List<Any>? because it is used only for the title count and for
     * null/empty checks.
     */
    private fun getCurList(): List<Any>? {
        return when (curType) {
            TYPE_ALL -> {
                questionBeanListAll
            }
            TYPE_ONLINE -> {
                questionBeanListOnline
            }
            else -> {
                questionBeanListOffline
            }
        }
    }

    /**
     * Ids keep list order and are not de-duplicated; in TYPE_ALL a wrapper holding both parts adds
     * two ids.
     */
    private fun getQuestionIds(): MutableList<String> {
        val list = mutableListOf<String>()
        when (curType) {
            TYPE_ALL -> {
                questionBeanListAll?.forEach {
                    if (it.collectedQuestionBean != null)
                        list.add(it.collectedQuestionBean!!.questionId)
                    if (it.offlineQuestion != null)
                        list.add(it.offlineQuestion!!.questionId)
                }
            }
            TYPE_ONLINE -> {
                questionBeanListOnline?.forEach {
                    list.add(it.questionId)
                }
            }
            else -> {
                questionBeanListOffline?.forEach {
                    list.add(it.questionId)
                }
            }
        }
        return list
    }

    /**
     * Each affected row's categoryIdList is replaced by a one-element list holding the new id,
     * dropping any earlier categories, and updateTime is set to data.toLong(). A non-numeric
     * response throws NumberFormatException at the first row parsed. The caller's own bean objects
     * are changed in place before they are saved.
     */
    private fun dealDb(data: String, newCollectTypeId: String) {
        when (curType) {
            TYPE_ALL -> {
                val updateCollectList: MutableList<CollectQuestion> = mutableListOf()
                val updateOfflineList: MutableList<OffLineQuestion> = mutableListOf()
                questionBeanListAll?.forEach {
                    if (it.collectedQuestionBean != null) {
                        val collectQuestion = it.collectedQuestionBean!!.collectQuestion
                        collectQuestion?.categoryIdList = listOf(newCollectTypeId)
                        collectQuestion?.updateTime = data.toLong()
                        // Online wrappers without a CollectQuestion are changed nowhere and left
                        // out of the save.
                        if (collectQuestion != null)
                            updateCollectList.add(collectQuestion)
                    }
                    if (it.offlineQuestion != null) {
                        it.offlineQuestion?.categoryIdList = listOf(newCollectTypeId)
                        it.offlineQuestion?.updateTime = data.toLong()
                        it.offlineQuestion?.let { offlineQuestion ->
                            updateOfflineList.add(offlineQuestion)
                        }
                    }
                }
                // In TYPE_ALL each table is written only when it has rows; the single-type
                // branches below call insertOrUpdateList even with an empty list.
                if (updateCollectList.isNotEmpty()) {
                    CollectionQuestionHelper.insertOrUpdateList(updateCollectList)
                }
                if (updateOfflineList.isNotEmpty()) {
                    OffLineQuestionHelper.insertOrUpdateList(updateOfflineList)
                }
            }
            TYPE_ONLINE -> {
                val updateCollectList: MutableList<CollectQuestion> = mutableListOf()
                questionBeanListOnline?.forEach {
                    val collectQuestion = it.collectQuestion
                    collectQuestion?.categoryIdList = listOf(newCollectTypeId)
                    collectQuestion?.updateTime = data.toLong()
                    if (collectQuestion != null)
                        updateCollectList.add(collectQuestion)
                }
                CollectionQuestionHelper.insertOrUpdateList(updateCollectList)
            }
            else -> {
                val updateOfflineList: MutableList<OffLineQuestion> = mutableListOf()
                questionBeanListOffline?.forEach {
                    // Null entries in the offline list are skipped rather than saved.
                    if (it != null) {
                        it.categoryIdList = listOf(newCollectTypeId)
                        it.updateTime = data.toLong()
                        updateOfflineList.add(it)
                    }
                }
                OffLineQuestionHelper.insertOrUpdateList(updateOfflineList)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
