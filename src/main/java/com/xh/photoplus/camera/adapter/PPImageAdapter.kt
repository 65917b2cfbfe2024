/*
 * Shows image Uris as thumbnails, each with a delete button, and forwards taps to two optional
 * callbacks. onCreateViewHolder inflates the item layout, and ImageHolder finds both views once.
 * onBindViewHolder then wires the listeners and loads the bitmap for the bound Uri. Apart from the
 * callbacks, the adapter holds no state; the items come from the base class list.
 */
package com.xh.photoplus.camera.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.photoplus.R
import com.xh.photoplus.base.PPBaseRecyclerAdapter
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.helper.PPImageHelper

class PPImageAdapter(
    private val deleteListener: ((position: Int) -> Unit)? = null,
    private val clickListener: ((pos: Int, Uri) -> Unit)? = null
) :
        PPBaseRecyclerAdapter<PPImageAdapter.ImageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        AppMethodBeat.i(61280)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pp_item_camera_image, parent, false)
        val holder = ImageHolder(view)
        AppMethodBeat.o(61280)
        return holder
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        AppMethodBeat.i(61283)
        // A null item returns early and leaves the holder's previous listeners and bitmap in
        // place.
        val item = getItem(position) as Uri?
        if (item == null) {
            AppMethodBeat.o(61283)
            return
        }
        holder.ivDelete.onClick {
            AppMethodBeat.i(61250)
            // Passes the position captured at this bind, not one looked up at tap time.
            deleteListener?.invoke(position)
            AppMethodBeat.o(61250)
        }
        holder.ivImage.onClick {
            AppMethodBeat.i(61256)
            // The callback receives both the bound position and its Uri.
            clickListener?.invoke(position, item)
            AppMethodBeat.o(61256)
        }
        val context = holder.ivImage.context
        // The bitmap is fetched through PPImageHelper on every bind, before this method returns.
        holder.ivImage.setImageBitmap(PPImageHelper.getBitmap(context, item))
        AppMethodBeat.o(61283)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView
        val ivDelete: ImageView

        init {
            AppMethodBeat.i(61228)
            // Both views are looked up once per holder, so binding does no view searches.
            ivImage = itemView.findViewById(R.id.iv_image)
            ivDelete = itemView.findViewById(R.id.iv_delete)
            AppMethodBeat.o(61228)
        }
    }
}
