package com.xh.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.xh.common.R

/** Empty view of the question lists: a picture and a line of text. */
class CollectedEmptyView(context: Context?) : FrameLayout(context!!) {

    init {
        LayoutInflater.from(context).inflate(R.layout.common_view_collected_empty, this, true)
    }

    fun updateEmptyText(text: String?) {
        findViewById<TextView>(R.id.common_empty_text)!!.text = text
    }
}
