/*
 * Shows the questions carried by the "bean" extra under a one-line summary. On confirm it checks
 * the count, sends the export, and on success routes to the export list. Each row shows the
 * question's first image or, without one, its stem from the local question store. The row layout
 * and FORMATS are shared with ExportedOfflineActivity.
 */
package com.xh.gqstu.exported

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.exported.bean.ExportRecord

/**
 * 导出预览: the questions about to be exported ("bean": ExportInfoBean); confirming makes the
 * export and opens the list of exports.
 */
class ExportPreviewActivity : BaseActivity() {
    private lateinit var bean: ExportInfoBean

    override fun getLayoutResId() = R.layout.activity_export_preview

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "导出预览"
        // A missing or wrongly typed extra gives an empty bean, which export then rejects with a
        // toast instead of sending.
        bean = intent.getSerializableExtra("bean") as? ExportInfoBean ?: ExportInfoBean()
        // An unknown or null format code becomes an empty part. For example, subject "数学", 12
        // questions and format "2" give "数学 · 共 12 题 · 题目+答案".
        val format = FORMATS[bean.exportFormat] ?: ""
        findViewById<TextView>(R.id.tv_export_summary).text =
            listOfNotNull(bean.subjectName, "共 ${bean.exportInfoList.size} 题", format).joinToString(" · ")
        findViewById<RecyclerView>(R.id.rv_export_preview).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PreviewAdapter(context).also { it.setList(bean.exportInfoList) }
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_export_confirm).shakeClickNoMsg { export() }
    }

    private fun export() {
        if (bean.exportInfoList.isEmpty()) {
            showToast("请选择要导出的题目")
            return
        }
        // ExportModelDialogFragment applies the same limit; it is checked again here so a bean
        // from any intent is held to it.
        if (bean.exportInfoList.size > ExportModel.MAX_QUESTIONS) {
            showToast("单次导出不能超过300条")
            return
        }
        showProgress()
        ExportModel.export(bean, object : AbstractOnApiListener<ExportRecord>() {
            override fun onSuccess(data: ExportRecord?) {
                hideProgress()
                showToast("导出成功")
                // Finishing after routing means that going back from the export list skips this
                // preview.
                AppRouter.nextExportedOffline(this@ExportPreviewActivity)
                finish()
            }

            override fun onError(failBean: RequestFailBean?) {
                hideProgress()
                // Only the progress is hidden; the screen stays open so confirm can be tapped
                // again.
                httpFailed(failBean)
            }
        })
    }

    private class PreviewAdapter(context: Context) : BaseListRecyclerViewAdapter<ExportInfo>(context) {
        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<ExportInfo> = Holder(context)

        inner class Holder(context: Context) : BaseRecyclerViewHolder<ExportInfo>(context) {
            override fun layoutId() = R.layout.item_export_row

            override fun update(data: ExportInfo) {
                // A question with an image shows only the image. The stem is looked up only when
                // there is no image, and stays null when questionId is missing or the store has no
                // row.
                val image = data.questionUrlList?.firstOrNull()
                val stem = if (image != null) null else data.questionId?.let { id ->
                    QuestionContentHelper.queryQuestionContentByIds(listOf(id)).orEmpty().firstOrNull()?.content
                }
                // Numbered from the row position: position 0 gives "1. " followed by the source
                // track, else the tag, else nothing.
                itemView.findViewById<TextView>(R.id.tv_export_title).text = "${adapterPosition + 1}. " + (data.sourceTrackInfo ?: data.tagInfo ?: "")
                itemView.findViewById<TextView>(R.id.tv_export_text).apply {
                    // Html.fromHtml turns the stored markup into plain text.
                    text = stem?.let { Html.fromHtml(it).toString().trim() } ?: ""
                    visibility = if (stem == null) View.GONE else View.VISIBLE
                }
                itemView.findViewById<ImageView>(R.id.iv_export_image).apply {
                    visibility = if (image == null) View.GONE else View.VISIBLE
                    if (image != null) Glide.with(context).load(image).into(this)
                }
                // Hidden here; in ExportedOfflineActivity the same button opens the mail dialog.
                itemView.findViewById<View>(R.id.tv_export_action).visibility = View.GONE
            }
        }
    }

    companion object {
        /** exportFormat: 1-3 online questions (ExportModelDialogFragment), 4 offline pictures. */
        val FORMATS = mapOf("1" to "仅题目", "2" to "题目+答案", "3" to "题目+答案+解析", "4" to "错题图片")
    }
}
