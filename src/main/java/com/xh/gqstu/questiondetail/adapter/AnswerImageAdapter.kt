/*
 * Binds each image URL to an ImageView through Glide and counts finished loads, whether they
 * succeed or fail. Once that count reaches the number of items, it calls the optional finish
 * callback, so a caller learns when every answer image has settled.
 */
package com.xh.gqstu.questiondetail.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.gqstu.R

class AnswerImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_answer_image) {

    var iAnswerLoadFinishCallback: IAnswerLoadFinishCallback? = null
    /**
     * Shared by every bound row; each Glide success or failure adds one.
     */
    private var count = 0
    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.iv_answer)
        Glide.with(context).load(item).listener(object : RequestListener<String, GlideDrawable> {

            override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                checkFinish()
                // Returning false lets Glide go on with its default handling, so the view still
                // gets the image or the error handling.
                return false
            }

            override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                checkFinish()
                return false
            }
        }).into(imageView)
    }

    private fun checkFinish() {
        count++
        if (count >= data.size) {
            if (iAnswerLoadFinishCallback != null) {
                iAnswerLoadFinishCallback!!.onFinish()
            }
        }
    }

    interface IAnswerLoadFinishCallback {
        fun onFinish()
    }
}
