/*
 * Binds each SubjectCountDto to a home-grid card that shows the subject name, its question count
 * and its offline wrong-question count. The holder looks up its three text views once in initView,
 * and update fills them on each bind. A tap anywhere on the card goes to the base adapter's
 * child-click callback with id 1.
 */
package com.xh.gqstu.main.adapter

import android.content.Context
import android.widget.TextView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.R

/** Subject cards of the home grid; a tap on a card is child click 1 (open the subject's book). */
class HomeSubjectAdapter(context: Context?) : BaseListRecyclerViewAdapter<SubjectCountDto>(context) {

    /**
     * Every view type gets the same card holder.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<SubjectCountDto> = Holder(parent.context)

    private class Holder(context: Context) : BaseRecyclerViewHolder<SubjectCountDto>(context) {
        private lateinit var tvName: TextView
        private lateinit var tvCount: TextView
        private lateinit var tvOffline: TextView

        override fun layoutId(): Int = R.layout.item_home_subject

        override fun initView() {
            tvName = itemView.findViewById(R.id.tv_subject_name)
            tvCount = itemView.findViewById(R.id.tv_subject_count)
            tvOffline = itemView.findViewById(R.id.tv_subject_offline)
        }

        override fun initListener() {
            itemView.setOnClickListener { onItemChildViewClick(it, 1) }
        }

        override fun update(data: SubjectCountDto?) {
            // A null item returns early, so a recycled card keeps the texts from its previous
            // bind.
            data ?: return
            tvName.text = data.subjectName
            tvCount.text = "${data.questionCount}"
            tvOffline.text = "线下错题 ${data.offlineWrongCount}"
        }
    }
}
