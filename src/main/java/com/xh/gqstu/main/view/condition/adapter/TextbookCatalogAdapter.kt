package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.bean.CatalogLevelBean
import com.xh.gqstu.R

/**
 * Textbook catalog entries of the drawer, in the order given. One entry is picked at a time; the
 * first load picks the saved catalog (or the first entry) and reports it once with isClick false.
 */
class TextbookCatalogAdapter(
    context: Context,
    var isFirst: Boolean = true,
    private val mListener: OnCatalogChangeListener
) : BaseQuickAdapter<CatalogLevelBean, BaseViewHolder>(R.layout.item_textbook_catalog) {

    /** The book the catalog belongs to. */
    var bookId: String? = null
    var showQuestionCount: Boolean = false
    private var mSelectCatalogId: String? = null

    /** Shows [data] and picks the last of [openCatalogIds] (or, with none, the first entry). */
    fun setData(data: List<CatalogLevelBean>, openCatalogIds: MutableList<String>) {
        setList(data)
        val target = if (openCatalogIds.isEmpty()) data.firstOrNull()
        else data.firstOrNull { it.catalogId == openCatalogIds.last() }
        if (target == null) {
            mSelectCatalogId = null
            mListener.onWithoutCatalog()
        } else {
            mSelectCatalogId = target.catalogId
            if (isFirst) {
                isFirst = false
                mListener.onCatalogChange(target, listOf(target.catalogId), false)
            }
        }
        notifyDataSetChanged()
    }

    fun onClickCatalogItem(item: CatalogLevelBean) {
        mSelectCatalogId = item.catalogId
        notifyDataSetChanged()
        mListener.onCatalogChange(item, listOf(item.catalogId), true)
    }

    /** Clears the pick (another tab's entry was chosen). */
    fun setUnCheckedStatus() {
        if (mSelectCatalogId != null) {
            mSelectCatalogId = null
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: CatalogLevelBean) {
        val tvName = holder.getView<TextView>(R.id.tv_catalog_name)
        val tvCount = holder.getView<TextView>(R.id.tv_catalog_count)
        tvName.text = item.catalogName
        val count = item.onlineQuestionCount.coerceAtLeast(0) + item.offlineQuestionCount.coerceAtLeast(0)
        tvCount.text = count.toString()
        tvCount.visibility = if (showQuestionCount) android.view.View.VISIBLE else android.view.View.GONE
        val color = if (item.catalogId == mSelectCatalogId) R.color.color_3684F7 else R.color.color_80_black
        tvName.setTextColor(ContextCompat.getColor(context, color))
        tvCount.setTextColor(ContextCompat.getColor(context, color))
    }
}
