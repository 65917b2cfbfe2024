/*
 * Lets the user pick a category for a batch of offline questions and moves them all into it on the
 * server and in the local database. initView builds the category list and title, and initData
 * fetches the subject's categories, preselects one, and hands them to the adapter. The OK button,
 * and the create dialog's afterCreate callback, both lead to updateCollectType. On success, that
 * method stamps each question with the new category and the time the server returns, saves them
 * locally, and posts an EventBus event. Set questionBeanList and subjectId before showing: the
 * title reads the count and the fetch reads subjectId.
 */
package com.xh.gqstu.offline.ui

import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.widget.MaxHeightListView
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.view.CreateCollectTypeDialogFragment
import com.xh.gqstu.main.view.CollectFooterView
import com.xh.gqstu.main.view.condition.adapter.CollectListAdapter

import org.greenrobot.eventbus.EventBus

/**
 * 移动到XXX列表弹框
 */
class BatchUpdateOfflineTypeDialog : BaseDialogFragment() {

    /**
     * Assigned in initView; the listeners, initData and updateCollectType all read it, so they
     * rely on initView having run first.
     */
    private lateinit var listAdapter: CollectListAdapter

    var footerView: CollectFooterView? = null

    /**
     * Kept so updateCollectType's callbacks can close the create dialog once the move request
     * finishes.
     */
    var createCollectTypeDialog: CreateCollectTypeDialogFragment? = null

    //编辑的题目列表
    var questionBeanList: List<OffLineQuestion>? = null

    var subjectId: Int? = null

    override fun initView() {
        super.initView()

        // Back presses and outside taps are ignored, so the dialog closes only through cancel, OK,
        // the footer or a failed load.
        isCancelable = false
        listAdapter = CollectListAdapter(context)
        rootView.findViewById<MaxHeightListView>(R.id.listView).adapter = listAdapter

        footerView = CollectFooterView(context)
        rootView.findViewById<MaxHeightListView>(R.id.listView).addFooterView(footerView)

        // With 3 questions this reads "将已选3题移动到···"; a null list shows 0.
        rootView.findViewById<FontTextView>(R.id.dialogTitle).text = "将已选${questionBeanList?.size ?: 0}题移动到···"
    }

    override fun initListener() {
        super.initListener()

        // Clears every item and then toggles the clicked one, making it single choice. Clicking
        // the already checked item clears it first, so the toggle checks it again and it cannot be
        // unselected.
        listAdapter.setOnItemChildViewClickListener { childView, parentPosition, flag, any ->
            for (index in 0 until listAdapter.list.size) {
                listAdapter.getItem(index).isChecked = false
            }
            val item = listAdapter.getItem(parentPosition) as CollectCategoryBean
            item.isChecked = !item.isChecked
            listAdapter.notifyDataSetChanged()
        }

        // This dialog closes before the create dialog opens; the create dialog gets this adapter's
        // list and routes its new category back through updateCollectType.
        footerView?.setOnChildViewClickListener { childView, position, data ->
            dismissDialog()
            showCreateCollectTypeDialog()
        }

        rootView.findViewById<FontTextView>(R.id.okText).setOnClickListener {
            var selectedCollectTypeBean: CollectCategoryBean? = null
            // If the adapter list is null, the click does nothing. If nothing is checked, null is
            // passed on and updateCollectType shows its toast.
            for (collectType in listAdapter.list ?: return@setOnClickListener) {
                if (collectType.isChecked) {
                    selectedCollectTypeBean = collectType
                    break
                }
            }
            updateCollectType(selectedCollectTypeBean)
        }

        rootView.findViewById<FontTextView>(R.id.cancelText).setOnClickListener { dismissDialog() }
    }

    private fun showCreateCollectTypeDialog() {
        createCollectTypeDialog = CreateCollectTypeDialogFragment()
        createCollectTypeDialog?.subjectId = subjectId ?: 0
        createCollectTypeDialog?.list = listAdapter.getList()
        createCollectTypeDialog?.afterCreate = {
            updateCollectType(it)
        }
        createCollectTypeDialog?.show(activity?.supportFragmentManager)
    }

    override fun initData() {
        super.initData()

        showLoader()
        // Requests categories for subjectId, using 0 when it is unset.
        HomeApiImpl.getHomeApi().getCategoryList(
            subjectId ?: 0,
            1,
            object : AbstractOnApiListener<List<CollectCategoryBean>>() {
                override fun onSuccess(data: List<CollectCategoryBean>) {
                    closeLoader()
                    // Preselecting before the list reaches the adapter means the first render
                    // already shows the check.
                    setDefaultSelectedCollectType(data)
                    listAdapter.list = data
                    listAdapter.notifyDataSetChanged()
                }

                override fun onError(bean: RequestFailBean) {
                    closeLoader()
                    // Without categories there is nothing to choose, so the dialog closes.
                    dismissDialog()
                    Utils.httpFailed(activity, bean)
                }
            }
        )
    }

    /**
     * If every question's first category id matches the first question's, that category is
     * checked; otherwise the first list entry is checked. For example, first ids [a, a] check a,
     * and [a, b] check entry 0. Questions that all have no category also give null and fall to
     * entry 0. An id absent from the list leaves nothing checked.
     */
    private fun setDefaultSelectedCollectType(collectTypeBeanList: List<CollectCategoryBean>?) {
        val questions = questionBeanList
        if (collectTypeBeanList.isNullOrEmpty() || questions.isNullOrEmpty()) {
            return
        }
        //第一个元素的categoryId
        val categoryId = questions[0].categoryIdList?.firstOrNull()
        //所有题目的分类都相同时，选中类型默认为第一个元素的分类id
        val isAllSatisfiedForLCM = questions.all { it.categoryIdList?.firstOrNull() == categoryId }
        val finalCategoryId = if (isAllSatisfiedForLCM) categoryId else null
        if (finalCategoryId.isNullOrEmpty()) {
            //批量修改题目时,categoryId不一定是同一个,可能是多种类型,这个时候给他个默认的吧
            collectTypeBeanList[0].isChecked = true
            return
        }
        for (collectTypeBean in collectTypeBeanList) {
            if (collectTypeBean.id == finalCategoryId) {
                collectTypeBean.isChecked = true
                break
            }
        }
    }

    private fun updateCollectType(newCollectType: CollectCategoryBean?) {
        // Reached with null when nothing is checked, or from the create dialog's callback.
        if (listAdapter.list.isEmpty() || newCollectType == null) {
            ToastUtils.showShort("未选择待修改的分类")
            return
        }
        val beans = questionBeanList
        if (beans.isNullOrEmpty()) {
            ToastUtils.showShort("未选择待修改的题目")
            return
        }
        val questions = ArrayList<String>()
        for (questionBean in beans) {
            val questionId = questionBean.questionId
            questions.add(questionId)
        }

        // subjectId is sent as is, even when null, unlike the fetch in initData.
        val updateCollectTypeReqBean = UpdateCollectTypeReqBean(subjectId, questions, newCollectType.id)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCollectType(
            updateCollectTypeReqBean,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    //批量移动, 更新数据
                    val updateList = ArrayList<OffLineQuestion>()
                    // Each question's category list is replaced by a single entry, the new id.
                    questionBeanList?.forEach { question ->
                        if (question != null) {
                            question.categoryIdList = listOf(newCollectType.id)
                            // The success payload is parsed as the update time. A non-numeric
                            // payload throws here, before anything is saved.
                            question.updateTime = data.toLong()
                            updateList.add(question)
                        }
                    }
                    OffLineQuestionHelper.insertOrUpdateList(updateList)

                    closeLoader()
                    dismissDialog()
                    ToastUtils.showToast("题目已保存至${newCollectType.categoryName ?: ""}")
                    // Closes the create dialog when the move started from it; otherwise this is
                    // null and nothing happens.
                    createCollectTypeDialog?.dismissAllowingStateLoss()
                    EventBus.getDefault().post(EventMsg("EVENT_BATCH_MODIFY_COLLECT_TYPE", null))
                }

                override fun onError(bean: RequestFailBean) {
                    closeLoader()
                    // When the flow started from the create dialog, this dialog may already be
                    // detached, so that dialog's activity is used instead.
                    Utils.httpFailed(activity ?: createCollectTypeDialog?.activity, bean)
                    createCollectTypeDialog?.dismissAllowingStateLoss()
                }
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_collect_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
