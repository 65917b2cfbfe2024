/*
 * Shows a list of image file paths, decoding each path into a bitmap for its row. When showSpace
 * is true, each row also gets horizontal margins and up/down arrows whose visibility depends on
 * the row's position. Clicks are forwarded through onItemChildViewClick with code 1 for the arrows
 * and code 2 for the image.
 */
package com.xh.gqstu.offline.adapter

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.gqstu.R
import kotlinx.android.synthetic.main.item_multi_picture.view.*
import java.io.File

class MultiPictureAdapter(context: Context, var showSpace: Boolean = true) :
    BaseListRecyclerViewAdapter<String>(context) {

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<String> {
        // viewType is ignored, so every row uses this one holder type.
        return MultiPictureViewHolder(context, parent)
    }

    inner class MultiPictureViewHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<String>(context, parent) {

        override fun layoutId() = R.layout.item_multi_picture

        override fun initListener() {
            super.initListener()
            itemView.run {
                // The top arrow reports the previous position and the bottom arrow the row's own
                // one, so on row 3 they report 2 and 3.
                topImage.setOnClickListener { onItemChildViewClick(it, 1, adapterPosition - 1) }
                bottomImage.setOnClickListener { onItemChildViewClick(it, 1, adapterPosition) }
                image.setOnClickListener { onItemChildViewClick(it, 2) }
            }
        }

        override fun update(data: String) {
            // When showSpace is false, a recycled row keeps whatever margins and arrow visibility
            // it already had.
            if (showSpace) {
                handleMargin()
                handleArrow()
            }
            itemView.run {
                // A file that cannot be read leaves the image empty.
                runCatching {
                    // The path is wrapped as a file Uri so MediaStore can open it through the
                    // content resolver.
                    image.setImageBitmap(
                        MediaStore.Images.Media.getBitmap(context.contentResolver, Uri.fromFile(File(data)))
                    )
                }.onFailure { image.setImageDrawable(null) }
            }
        }

        private fun handleMargin() {
            itemView.image.layoutParams = itemView.image.layoutParams.apply {
                // The cast throws unless the image's parent supplies RelativeLayout params.
                this as RelativeLayout.LayoutParams
                leftMargin = itemView.resources.getDimension(R.dimen.dp_66).toInt()
                rightMargin = itemView.resources.getDimension(R.dimen.dp_66).toInt()
            }
        }

        // The up arrow is hidden on the first item, the down arrow on the last one.
        private fun handleArrow() {
            // With a one-item list, both arrows are hidden. With three items, row 0 shows only the
            // down arrow, row 1 shows both, and row 2 shows only the up arrow.
            if (adapterPosition == 0) {
                itemView.topImage.visibility = View.GONE
                itemView.bottomImage.visibility = if (list.size == 1) View.GONE else View.VISIBLE
            } else if (adapterPosition == list.size - 1) {
                itemView.topImage.visibility = View.VISIBLE
                itemView.bottomImage.visibility = View.GONE
            } else {
                itemView.topImage.visibility = View.VISIBLE
                itemView.bottomImage.visibility = View.VISIBLE
            }
        }

    }
}
