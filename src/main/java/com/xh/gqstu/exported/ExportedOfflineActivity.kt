/*
 * Loads the user's export records once in initData and shows them newest first with a count. Each
 * row's action button opens a dialog that sends that export to a typed mail address. It reuses the
 * preview screen's layout with the confirm button hidden, plus that screen's row layout and
 * FORMATS labels.
 */
package com.xh.gqstu.exported

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.exported.bean.ExportRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 已导出: the student's exports, each of which can be sent to a mail address. */
class ExportedOfflineActivity : BaseActivity() {
    private val adapter by lazy { RecordAdapter(this) }

    override fun getLayoutResId() = R.layout.activity_export_preview

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "已导出"
        findViewById<View>(R.id.tv_export_confirm).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_export_preview).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ExportedOfflineActivity.adapter
        }
        // Rows report only their action button. A record without an exportId is ignored.
        adapter.setOnItemChildViewClickListener { _, position, _, _ ->
            adapter.getItem(position)?.exportId?.let { askMail(it) }
        }
    }

    override fun initData() {
        showProgress()
        ExportModel.getExportList(object : AbstractOnApiListener<List<ExportRecord>>() {
            override fun onSuccess(data: List<ExportRecord>?) {
                hideProgress()
                // A null body counts as empty; sorting by createTime descending puts the newest
                // export first.
                val list = data.orEmpty().sortedByDescending { it.createTime }
                adapter.setList(list)
                adapter.notifyDataSetChanged()
                // For example, three records give "共 3 次导出", and none gives the empty-state text.
                findViewById<TextView>(R.id.tv_export_summary).text = if (list.isEmpty()) "还没有导出记录" else "共 ${list.size} 次导出"
            }

            override fun onError(bean: RequestFailBean?) {
                hideProgress()
                httpFailed(bean)
            }
        })
    }

    private fun askMail(exportId: String) {
        val input = EditText(this).apply {
            hint = "邮箱地址"
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        AlertDialog.Builder(this)
            .setTitle("发送到邮箱")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("发送") { _, _ ->
                val mail = input.text.toString().trim()
                // Invalid input only shows a toast. The dialog has already closed on the button
                // press, so the row's button must be tapped again.
                if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    showToast("请输入正确的邮箱地址")
                    return@setPositiveButton
                }
                // No progress is shown while sending; the result arrives as a toast naming the
                // address.
                ExportModel.sendMail(exportId, mail, object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String?) = showToast("已发送到 $mail")

                    override fun onError(bean: RequestFailBean?) = httpFailed(bean)
                })
            }
            .show()
    }

    private class RecordAdapter(context: Context) : BaseListRecyclerViewAdapter<ExportRecord>(context) {
        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<ExportRecord> = Holder(context)

        inner class Holder(context: Context) : BaseRecyclerViewHolder<ExportRecord>(context) {
            // One formatter per holder; createTime is read as epoch milliseconds through Date.
            private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

            override fun layoutId() = R.layout.item_export_row

            override fun initListener() {
                // Reports code 1 for the mail button; the activity's listener looks only at the
                // position.
                itemView.findViewById<View>(R.id.tv_export_action).shakeClickNoMsg { onItemChildViewClick(it, 1) }
            }

            override fun update(data: ExportRecord) {
                itemView.findViewById<TextView>(R.id.tv_export_title).text = data.fileName ?: data.subjectName ?: ""
                itemView.findViewById<TextView>(R.id.tv_export_text).text = listOfNotNull(
                    data.subjectName, "${data.questionCount} 题", ExportPreviewActivity.FORMATS[data.exportFormat], format.format(Date(data.createTime))
                ).joinToString(" · ")
                // Export records carry no picture, so this holder always hides the shared row's
                // image.
                itemView.findViewById<View>(R.id.iv_export_image).visibility = View.GONE
            }
        }
    }
}
