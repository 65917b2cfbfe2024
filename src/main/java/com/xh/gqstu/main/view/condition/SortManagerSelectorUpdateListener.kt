/*
 * Reacts to an edited category by rebinding the selector's view only; the returned bean is not
 * used.
 */
package com.xh.gqstu.main.view.condition

import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment

class SortManagerSelectorUpdateListener(
        private val selector: SortManagerSelector)
    : UpdateSortDialogFragment.OnClassifyUpdateListener {

    override fun onUpdate(response: CollectCategoryBean) {
        selector.bindSortData()
    }
}
