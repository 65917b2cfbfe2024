package com.xh.gqstu.main.view.condition

import com.xh.common.bean.KnowledgeChildBean
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.main.view.condition.fragment.DeleteSortDialogFragment

/** A category was renamed in the drawer. */
typealias UpdateClassifyListener = SortManagerSelectorUpdateListener

/** A category was created in the drawer. */
typealias CreateClassifyListener = SortManagerSelectorAddListener

/** A category was deleted in the drawer; a null bean (no row) has nothing to update. */
class DeleteCallBackListener(
    private val selector: SortManagerSelector,
    private val collectCategoryBean: CollectCategoryBean?
) : DeleteSortDialogFragment.DeleteCallBack {

    override fun onSuccess(data: String) {
        collectCategoryBean?.let { SortManagerSelectorDeleteCallback(selector, it).onSuccess(data) }
    }
}

/** Filters the knowledge points down to the collected questions' ones and binds them (any thread). */
internal fun updateKnowledgeItems(dataList: List<KnowledgeChildBean>?, selector: SortManagerSelector) {
    SortManagerSelectorKnowledgeTask(dataList, selector).run()
}
