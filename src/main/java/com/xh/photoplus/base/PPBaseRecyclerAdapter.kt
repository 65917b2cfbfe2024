/*
 * Keeps a mutable copy of the given list with null entries dropped and serves items by position,
 * giving null when the position is out of range. loadMore sends a single-item insert notification,
 * while clear refreshes the whole set.
 */
package com.xh.photoplus.base

import androidx.recyclerview.widget.RecyclerView

abstract class PPBaseRecyclerAdapter<VH : RecyclerView.ViewHolder>(list: List<*> = emptyList<Any>()) :
    RecyclerView.Adapter<VH>() {

    val dataList: MutableList<Any> = list.filterNotNull().toMutableList()

    fun getItem(position: Int): Any? = dataList.getOrNull(position)

    override fun getItemCount(): Int = dataList.size

    /** Appends one item at the end. */
    fun loadMore(item: Any) {
        dataList.add(item)
        notifyItemInserted(dataList.size - 1)
    }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }
}
