/*
 * A BaseAdapter over its own copy of a DictionaryBean list, showing each entry's name in an
 * inflated TextView and reusing a recycled view when it is one.
 */
package com.xh.common.wrong

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.xh.common.R
import com.xh.common.databaseapi.table.DictionaryBean

/** Error-type tags of the report dialog: one tag per dictionary entry, showing its name. */
class WrongAdapter(private val context: Context?) : BaseAdapter() {

    private val list = mutableListOf<DictionaryBean>()

    /**
     * Copies the items, so later changes to the caller's list are not seen; null leaves the list
     * empty.
     */
    fun setList(items: List<DictionaryBean>?) {
        list.clear()
        items?.let { list.addAll(it) }
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): DictionaryBean = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView
            ?: LayoutInflater.from(context ?: parent.context).inflate(R.layout.common_item_wrong_tag, parent, false) as TextView
        view.text = getItem(position).name
        return view
    }
}
