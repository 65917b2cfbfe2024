/*
 * Drives a paged offline-question list for one subject and forwards results and failures to an
 * OffLineContract.View. onRefresh asks OffLineModel for a page using the current selectionsBean
 * filter, clears each item's checked flag and binds the page. Delete and category-move send
 * question ids to the model and show progress until the callback returns. The display mode is
 * toggled in memory and persisted only by saveDisplayMode, which then restarts the refresh.
 */
package com.xh.gqstu.offline.presenter

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.contract.OffLineContract
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import org.greenrobot.eventbus.EventBus

class OffLineQuestionListPresenter(private val subject: Int) : BaseRefreshListPresenter<OffLineContract.View>() {

    /**
     * The model is built with the same subject id as the presenter.
     */
    val model: OffLineModel = OffLineModel(subject)
    /**
     * This value is read from storage once, at construction, and switchDisplayMode changes only
     * this copy.
     */
    private var isStaggerMode: Boolean = MmkvUtils.isOfflineQuestionsDisplayInStaggerMode()

    /**
     * Stays null until updateSelectionBean gets a non-null filter; getNumber then falls back to
     * counting by tabSortType.
     */
    var selectionsBean: OffLineSelectionsBean? = null

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        model.getDataByPageNum(selectionsBean, pageIndex, object : OffLineModel.DataCallBack {
            override fun successData(dataList: MutableList<OffLineQuestion>?) {
                // The cast throws if mView is null or does not implement ISortManager, and it runs
                // only for the first page.
                if (1 == pageIndex) {
                    (mView as CollectedWrongQuestionActivity.ISortManager).updateTitle()
                }
                // Resets selection state so reloaded items start unchecked. A null list skips the
                // loop but is still passed to bindData.
                for (l in dataList
                        ?: mutableListOf()) {
                    l.checked = false
                }
                mView?.bindData(dataList)
            }
        })
    }

    /**
     * When a filter is set, the count uses it and ignores tabSortType.
     */
    fun getNumber(catalogId: String, tabSortType: TabSortEnum): Int = selectionsBean?.let { model.queryNumber(catalogId, it) }
            ?: model.queryNumber(catalogId, tabSortType)

    //初始化筛选条件
    fun init() {
        mView?.initFilter(subject)
    }

    /**
     * 删除收藏错题
     *
     * @param selectedQuestions
     */
    fun deleteCollectQuestions(selectedQuestions: List<OffLineQuestion>) {
        // The ids follow the selection order.
        val questionIds = selectedQuestions.mapIndexed { index, any -> selectedQuestions[index].questionId }

        mView?.showProgress()
        model.deleteCollectQuestions(questionIds, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                // Local rows are removed only after the server confirms, so on error the local
                // copy stays intact.
                model.deleteDbCollectQuestions(selectedQuestions)
                mView?.onDeleteCollectQuestionsSuccess()
            }

            override fun onError(e: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(e)
            }
        })
    }
    /**
     * 移动收藏错题分类
     *
     * @param selectedQuestions
     * @param it
     */
    fun updateCategoryType(selectedQuestions: List<OffLineQuestion>, it: CacheTagBean) {

        val questionIds = selectedQuestions.mapIndexed { index, any -> selectedQuestions[index].questionId }
        mView?.showProgress()
        model.updateCategoryType(questionIds, it, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                // Unlike deletion, no local database update happens here.
                mView?.onUpdateCategoryTypeSuccess()
            }

            override fun onError(e: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(e)
            }
        })
    }

    fun updateSelectionBean(selectionsBean: OffLineSelectionsBean?, sortBean: SortBean?) {
        // A null argument leaves the previous filter and sortBean untouched. A non-null bean is
        // stored and then modified in place with the subject and sort.
        selectionsBean?.let {
            this.selectionsBean = it
            this.selectionsBean?.subjectId = subject
            this.selectionsBean?.sortBean = sortBean
        }
    }

    fun getUserDegree() {
        model.getUserDegree(object : AbstractOnApiListener<Int>() {


            override fun onSuccess(data: Int) {

                val userInfo = UserInfoHelper.getUserInfo()
                // The user info is saved and the event posted only when the degree changed.
                // toTakePhoto runs on every success but not on error.
                if ((data != userInfo.sincerityDegree)) {
                    userInfo.sincerityDegree = data
                    UserInfoHelper.insertOrUpdate(userInfo)

                    EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
                }

                mView?.toTakePhoto()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * The change is not persisted until saveDisplayMode is called.
     */
    fun switchDisplayMode() {
        isStaggerMode = !isStaggerMode
        mView?.setDisplayMode(isStaggerMode)
    }

    /**
     * This reads storage, not the field, so it can differ from the toggled value until it is
     * saved.
     */
    fun isStaggerMode() = MmkvUtils.isOfflineQuestionsDisplayInStaggerMode()

    fun saveDisplayMode() {
        MmkvUtils.setOfflineQuestionInStaggerMode(isStaggerMode)
        // The list is refreshed so it redraws in the saved mode.
        mView?.refreshBegin()
    }
}
