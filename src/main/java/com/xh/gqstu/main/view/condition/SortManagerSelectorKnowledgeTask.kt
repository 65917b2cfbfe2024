/*
 * Filters knowledge points through the selector, converts the matches into levels with
 * KnowledgeHelper and binds them. A null or empty input, or no match after conversion, shows a
 * toast instead.
 */
package com.xh.gqstu.main.view.condition

import com.xh.android.utils.ToastUtils
import com.xh.common.bean.KnowledgeChildBean
import com.xh.gqstu.knowledge.KnowledgeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SortManagerSelectorKnowledgeTask(
        private val dataList: List<KnowledgeChildBean>?,
        private val selector: SortManagerSelector) {

    fun run() {
        if (!dataList.isNullOrEmpty()) {
            // 筛选匹配的知识点
            val knowledges = KnowledgeHelper.convertKnowledgeLevel(selector.knowledgeFilter(dataList).toMutableList())
            if (knowledges != null && knowledges.isNotEmpty()) {
                // Only the binding is switched to Dispatchers.Main; the toasts run on whichever
                // thread calls run().
                GlobalScope.launch(Dispatchers.Main) {
                    selector.bindKnowledgeData(knowledges)
                }
            } else {
                ToastUtils.showShort("没有匹配的知识点")
            }
        } else {
            ToastUtils.showShort("获取到的知识点为空")
        }
    }

}
