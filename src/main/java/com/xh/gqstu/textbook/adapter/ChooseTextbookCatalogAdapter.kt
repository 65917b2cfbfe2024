/*
 * Renders a flat list of WorkCatalog rows as grouped cards, with view type 0 as a header row and
 * type 1 as a child row. Each row picks its background by peeking at the next item, so a run of
 * rows reads as one rounded card that closes before the next top-level item or at the list end.
 * Items with children hide their radio button and make the content layout non-clickable. Checked
 * state is read from item.isChecked on every bind.
 */
package com.xh.gqstu.textbook.adapter

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.ext.show
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R
import android.view.ViewGroup

/**
 * Only types 0 and 1 get layouts here, and convert ignores any other view type.
 */
class ChooseTextbookCatalogAdapter: BaseMultiItemQuickAdapter<WorkCatalog, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.item_choose_head)
        addItemType(1, R.layout.item_choose_content)
    }

    override fun convert(holder: BaseViewHolder, item: WorkCatalog) {
        when(holder.itemViewType) {
            0 -> convertHeader(holder, item)
            1 -> convertContent(holder, item)
        }

    }

    /**
     * 子表样式
     */
    private fun convertContent(holder: BaseViewHolder, item: WorkCatalog) {
        holder.getView<ViewGroup>(R.id.contentLayout).apply {
            val tvContent = holder.getView<TextView>(R.id.tvContent)
            val chooseRadioButton = holder.getView<RadioButton>(R.id.radioBtnChoose)
            tvContent.text = item.catalogName.toString()
            //判断是否选中
            chooseRadioButton.isChecked = item.isChecked
            // A row with children cannot be picked, so both click and radio are turned off for it.
            isClickable = !item.hasSon
            chooseRadioButton.show(!item.hasSon)


            //判断下一项是否为散表或头表，,来适配布局
            runCatching {
                (getItem(holder.layoutPosition + 1 ) as WorkCatalog).isTopLevel
            }.onSuccess {
                // Example: a child followed by a top-level item closes the card with bottom
                // corners, while one followed by another child stays square. The last row, or a
                // failed cast, falls to onFailure.
                if (it) setBackgroundResource(R.drawable.shape_white_bottom_corner8)
                else setBackgroundResource(R.drawable.shape_white)
            }
            .onFailure {
                //到末尾是背景切换
                setBackgroundResource(R.drawable.shape_white_bottom_corner8)
            }
        }
    }

    /**
     * 散表或头表样式
     */
    private fun convertHeader(holder: BaseViewHolder, item: WorkCatalog) {
        holder.getView<ViewGroup>(R.id.contentLayout).apply {
            val tvTitle = holder.getView<TextView>(R.id.tvHeadTitle)
            // Top margin is 0 at position 0; every later header gets dp_24, truncated to int, to
            // space cards apart.
            val lp = layoutParams as RecyclerView.LayoutParams
            //当在第一栏时不需要marginTop
            lp.setMargins(0, if (holder.layoutPosition == 0) 0
            else this@ChooseTextbookCatalogAdapter.context.resources.getDimension(R.dimen.dp_24).toInt(), 0, 0)
            // The margin is edited in place, so assigning layoutParams back makes the view
            // re-layout.
            layoutParams = lp
            tvTitle.text = item.catalogName

            val chooseRadioButton = holder.getView<RadioButton>(R.id.radioBtnChoose)
            chooseRadioButton.isChecked = item.isChecked
            isClickable = !item.hasSon
            chooseRadioButton.show(!item.hasSon)


            // A header followed by a top-level item is a standalone card with all corners rounded.
            // Followed by a child, it gets only top corners and the children continue the card.
            runCatching {
                //判断下一项是否为散表或头表，,来适配布局
                getItem(holder.layoutPosition + 1 )
            }.onSuccess {
                it as WorkCatalog
                if (it.isTopLevel) setBackgroundResource(R.drawable.shape_white_corner8)
                else setBackgroundResource(R.drawable.shape_white_top_corner8)
            }.onFailure {
                //到末尾是背景切换，处理0大小数组会IndexOutOfBounds
                setBackgroundResource(R.drawable.shape_white_corner8)
            }
        }
    }


}
