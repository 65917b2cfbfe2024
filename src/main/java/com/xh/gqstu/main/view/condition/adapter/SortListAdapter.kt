/*
 * Shows one row per category with its name and question count, and reports clicks by code through
 * onItemChildViewClick: 1 from the edit text, 2 from the delete text, 4 from the row itself. Edit
 * and delete are hidden for non-custom categories, so only custom rows can send 1 or 2. The
 * checked row is marked through the selected state of the row and of its name.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.R

/**
 * Custom categories of the drawer. Child clicks: 1 rename, 2 delete (custom categories only),
 * 4 pick the category. Rows are reordered by dragging.
 */
class SortListAdapter(mContext: FragmentActivity) : BaseListRecyclerViewAdapter<CollectCategoryBean>(mContext) {

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CollectCategoryBean> = Holder()

    private inner class Holder : BaseRecyclerViewHolder<CollectCategoryBean>(this@SortListAdapter.context) {
        private lateinit var tvName: TextView
        private lateinit var tvCount: TextView
        private lateinit var tvEdit: TextView
        private lateinit var tvDelete: TextView

        override fun layoutId(): Int = R.layout.item_sort_list

        override fun initView() {
            tvName = itemView.findViewById(R.id.tv_sort_name)
            tvCount = itemView.findViewById(R.id.tv_sort_count)
            tvEdit = itemView.findViewById(R.id.tv_sort_edit)
            tvDelete = itemView.findViewById(R.id.tv_sort_delete)
        }

        override fun initListener() {
            tvEdit.setOnClickListener { onItemChildViewClick(it, 1) }
            tvDelete.setOnClickListener { onItemChildViewClick(it, 2) }
            itemView.setOnClickListener { onItemChildViewClick(it, 4) }
        }

        override fun update(data: CollectCategoryBean?) {
            // A null item returns at once and leaves the views as the recycled holder last drew
            // them.
            data ?: return
            tvName.text = data.categoryName
            tvCount.text = data.questionCount.toString()
            itemView.isSelected = data.isChecked
            tvName.isSelected = data.isChecked
            // GONE rather than INVISIBLE, so built-in rows keep no space for the two buttons.
            val editable = if (data.isCustom) View.VISIBLE else View.GONE
            tvEdit.visibility = editable
            tvDelete.visibility = editable
        }
    }
}
