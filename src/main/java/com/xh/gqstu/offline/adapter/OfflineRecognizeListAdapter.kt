/*
 * List adapter for save requests still being recognized, showing each request's image from its
 * offlineUrl and making the supplement and delete views child click targets.
 */
package com.xh.gqstu.offline.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.gqstu.R

/**
 * *****************************************
 * 识别中adapter
 * *****************************************
 */
class OfflineRecognizeListAdapter :
    BaseQuickAdapter<OfflineQuestionSaveRequest, BaseViewHolder>(R.layout.item_offline_recognize, null) {

    init {
        // Registering these ids sends taps on these views to the adapter's child click listener
        // rather than the item click.
        addChildClickViewIds(R.id.tv_supplement, com.paints.R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: OfflineQuestionSaveRequest) {
        // Glide ties the load to the adapter's context and loads into the recycled image view.
        Glide.with(context).load(item.offlineUrl).into(holder.getView<ImageView>(R.id.iv_ques_photo))
        val tvSupplement: TextView = holder.getView(R.id.tv_supplement)
        val ivDelete: ImageView = holder.getView(com.paints.R.id.iv_delete)

    }
}
