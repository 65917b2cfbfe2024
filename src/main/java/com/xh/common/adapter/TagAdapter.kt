package com.xh.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.xh.common.R

/**
 * Adapter of a FlowTagView: one label per item, showing the item's text (a knowledge tag's
 * name).
 */
class TagAdapter<T> : BaseAdapter() {
    private val items = ArrayList<T>()

    /** Replaces the items; null clears them. */
    fun clearAndAddAll(list: List<T>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.common_core_item_tag, parent, false)
        view.findViewById<TextView>(R.id.common_core_tv_tag)!!.text = items[position]?.toString() ?: ""
        return view
    }
}
