/*
 * Runs after the delete dialog reports success. It removes the category from the selector's list,
 * deletes its locally stored collected and offline questions, and posts a classify-update event so
 * other lists refresh. Then it rebinds the selector and refreshes the custom order. If the deleted
 * category was the checked one, the shared sortBean is reset to the "-1"/all choice and sent to
 * the select callback.
 */
package com.xh.gqstu.main.view.condition

import com.xh.android.utils.ToastUtils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.main.view.condition.fragment.DeleteSortDialogFragment
import org.greenrobot.eventbus.EventBus

class SortManagerSelectorDeleteCallback(
        private val selector: SortManagerSelector,
        private val collectCategoryBean: CollectCategoryBean)
    : DeleteSortDialogFragment.DeleteCallBack {

    override fun onSuccess(data: String) {
        ToastUtils.showShort("删除分类成功")
        selector.sortDataList?.remove(collectCategoryBean)
        // 删除本地对应数据
        CollectionQuestionHelper.deleteCollectQuestion(collectCategoryBean.subjectId ?: 0, collectCategoryBean.id)
        // As in the line above, a null subjectId is passed as 0.
        OffLineQuestionHelper.deleteOffQuestion(collectCategoryBean.subjectId ?: 0, collectCategoryBean.id)
        // 通知更新相关页面列表数据
        EventBus.getDefault().post(EventMsg("EVENT_CLASSIFY_UPDATE",
                                            ClassifyEventMsg(collectCategoryBean.id, null, 3)))
        // 刷新主页面
        selector.bindSortData()
        // 更新自定义 标签排序的数据
        selector.updateCustomOrder()
        // 当前选择的标签 是这条数据
        if (collectCategoryBean.isChecked) {
            // 选择为全部
            selector.sortBean.id = "-1"
            selector.sortBean.categoryName = "全部"
            selector.sortBean.offLineQuestionCount = collectCategoryBean.offlineWrongCount
            // The online count is total minus offline; for example, questionCount 12 with
            // offlineWrongCount 5 gives 7.
            selector.sortBean.onLineQuestionCount =
                    collectCategoryBean.questionCount - collectCategoryBean.offlineWrongCount
            selector.sortBean.subjectId = selector.mSubjectId
            // The callback receives the same sortBean instance that was mutated in place above.
            selector.selectCallback.onFinish(selector.sortBean)
        }
    }
}
