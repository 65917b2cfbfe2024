/*
 * Renders a flat list of WorkCatalog entries as grouped white cards, with view type 0 rows drawn
 * as headers and type 1 rows as content, each showing a title and a radio button. convert
 * dispatches on the holder's view type to one of two binders. Both binders make rows that have
 * children unclickable and hide their radio button, and both choose rounded corners by looking at
 * the next item in the list: a top-level next entry, or no next entry, means the current row
 * closes its card.
 */
package com.xh.gqstu.classpractice.adapter

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.ext.show
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R

class ChooseZYJAdapter :
    BaseMultiItemQuickAdapter<WorkCatalog, BaseViewHolder>() {
    init {
        // These type ids must match the item type that each WorkCatalog reports, and convert
        // checks the same two values, so a row of any other type is left unbound.
        addItemType(0, R.layout.item_choose_head)
        addItemType(1, R.layout.item_choose_content)
    }

    override fun convert(holder: BaseViewHolder, wrap: WorkCatalog) {
        when (holder.itemViewType) {
            0 -> {
                convertHeader(holder, wrap)
            }
            1 -> {
                convertContent(holder, wrap)
            }
        }
    }

    /**
     * Binds a content row. getItem(adapterPosition + 1) reads the next entry. If that entry is top
     * level, or getItem fails because this is the last row, the row gets rounded bottom corners
     * and ends the card. If the next entry is nested, the row stays square so that the card
     * continues below it.
     */
    fun convertContent(holder: BaseViewHolder, item: WorkCatalog) {
        val cl = holder.getView<ViewGroup>(R.id.contentLayout)
        val tvTitle = holder.getView<TextView>(R.id.tvContent)
        val rb = holder.getView<RadioButton>(R.id.itemRb)
        tvTitle.text = item.catalogName.toString()
        rb.isChecked = item.isChecked
        // Only leaf entries, where hasSon is false, are clickable and show a radio button.
        cl.isClickable = !item.hasSon
        rb.show(!item.hasSon)
        runCatching {
            getItem(holder.adapterPosition + 1)
        }.onSuccess {
            cl.setBackgroundResource(
                if (it.isTopLevel) {
                    R.drawable.shape_white_bottom_corner8
                } else {
                    R.drawable.shape_white
                }
            )
        }.onFailure {
            cl.setBackgroundResource(R.drawable.shape_white_bottom_corner8)
        }
    }

    /**
     * Binds a header row. The header at adapter position 0 gets no top margin, and every later
     * header gets dp_24 above it, which separates the cards. If the next entry is top level or
     * missing, the header is a card of its own and is rounded on all corners. Otherwise only its
     * top corners are rounded, so it joins the content rows below.
     */
    fun convertHeader(holder: BaseViewHolder, item: WorkCatalog) {
        val cl = holder.getView<ViewGroup>(R.id.contentLayout)
        val tvTitle = holder.getView<TextView>(R.id.tvHeadTitle)
        // The cast requires contentLayout to be the item's root view, placed directly in the
        // RecyclerView.
        val lp = cl.layoutParams as RecyclerView.LayoutParams
        lp.setMargins(
            0,
            if (holder.adapterPosition == 0) 0
            else context.resources.getDimension(R.dimen.dp_24).toInt(),
            0,
            0
        )
        // Margins are set again on every bind, including the 0 case, because holders are recycled
        // and could otherwise keep an old margin.
        cl.layoutParams = lp
        tvTitle.text = item.catalogName
        val rb = holder.getView<RadioButton>(R.id.itemRb)
        rb.isChecked = item.isChecked
        cl.isClickable = !item.hasSon
        rb.show(!item.hasSon)
        runCatching {
            getItem(holder.adapterPosition + 1)
        }.onSuccess {
            cl.setBackgroundResource(
                if (it.isTopLevel) {
                    R.drawable.shape_white_corner8
                } else {
                    R.drawable.shape_white_top_corner8
                }
            )
        }.onFailure {
            cl.setBackgroundResource(R.drawable.shape_white_corner8)
        }
    }
}
