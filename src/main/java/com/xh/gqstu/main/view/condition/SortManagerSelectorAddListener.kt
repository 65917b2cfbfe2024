/*
 * When the update dialog returns a new category, appends it to the selector's list, rebinds the
 * category view, then refreshes custom tag order.
 */
package com.xh.gqstu.main.view.condition

import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment

class SortManagerSelectorAddListener(
        private val selector: SortManagerSelector)
    : UpdateSortDialogFragment.OnClassifyUpdateListener {

    override fun onUpdate(response: CollectCategoryBean) {
        // If sortDataList is null the bean is dropped, but rebinding still runs.
        selector.sortDataList?.add(response)
        selector.bindSortData()
        // 更新自定义 标签排序的数据
        selector.updateCustomOrder()
    }
}
