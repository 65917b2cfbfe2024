/*
 * Wraps a RecyclerView as a wrapping, flex-row picker of SelectBean items in which at most one
 * item is checked. Construction installs the layout manager and adapter, fills the list and wires
 * the click handler. A tap in a view holder flips that label's selected state and reports the new
 * value. The handler then writes it into the tapped item, clears every other item and rebinds the
 * list. Callers read the current choice through select.
 */
package com.xh.gqstu.classpractice.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.xh.common.networkapi.response.SelectBean
import com.xh.gqstu.R

class SelectRecyclerView(
    val recyclerView: RecyclerView,
    list: List<SelectBean>
) {
    /**
     * Created lazily, but its first access happens in init, so it is built while the wrapper is
     * constructed.
     */
    private val listAdapter: SelectAdapter by lazy {
        SelectAdapter(recyclerView.context)
    }

    init {
        val manager = FlexboxLayoutManager(recyclerView.context)
        manager.flexDirection = FlexDirection.ROW
        manager.flexWrap = FlexWrap.WRAP
        manager.alignItems = AlignItems.STRETCH
        recyclerView.layoutManager = manager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = listAdapter
        listAdapter.list = list
        initListener()
    }

    fun initListener() {
        // Single selection: only the clicked item keeps the state reported by the click
        listAdapter.setOnItemChildViewClickListener { vId, position, _, data ->
            listAdapter.list.forEachIndexed { index, item ->
                item.isChecked = if (index == position) data as Boolean else false
            }
            // Rebinding all rows makes update re-apply each label's selected state from isChecked,
            // so previously checked rows visibly clear.
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns the first checked item. It returns null when the list is unset or nothing is
     * checked, for example after the checked item is tapped again and all items become false.
     */
    val select: SelectBean? get() {
        return listAdapter.list?.firstOrNull { it.isChecked }
    }

    class SelectAdapter(context: Context) : BaseListRecyclerViewAdapter<SelectBean>(context) {
        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<SelectBean> {
            return SelectViewHolder(context, parent)
        }

        inner class SelectViewHolder(mContext: Context, mParent: ViewGroup) :
            BaseRecyclerViewHolder<SelectBean>(mContext, mParent) {

            /**
             * update reads this field, so it must be assigned in initListener before any item is
             * bound.
             */
            lateinit var tvName: TextView

            override fun update(data: SelectBean) {
                tvName.text = data.selectName
                tvName.isSelected = data.isChecked
            }

            override fun initListener() {
                super.initListener()
                tvName = itemView.findViewById(R.id.tvName)
                tvName.setOnClickListener {
                    // The label's state is flipped before it is reported, so the reported value is
                    // the new selection state, not the old one.
                    tvName.isSelected = !tvName.isSelected
                    onItemChildViewClick(it, 77, tvName.isSelected)
                }
            }

            override fun layoutId() = R.layout.item_subject
        }
    }

}
