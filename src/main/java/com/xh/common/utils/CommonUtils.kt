package com.xh.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.xh.common.R
import com.xh.common.base1.BaseDialog
import com.xh.common.mmkv.MmkvUtils

object CommonUtils {

    fun isListEmpty(list: List<*>?): Boolean = list == null || list.isEmpty()

    /** Shows the answer explanation in a dialog and returns it. */
    fun showExplainDialog(activity: FragmentActivity, explain: String): BaseDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.common_core_dialog_explain, null)
        updateExplain(activity, view.findViewById<TextView>(R.id.common_core_tv_explain)!!, explain)
        val dialog = BaseDialog(activity)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.common_core_tv_close)!!.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }

    /** Renders the explanation (HTML) into [textView]. */
    fun updateExplain(context: Context, textView: TextView, explain: String) {
        textView.text = HtmlCompat.fromHtml(explain, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** Name of a mastery level from the mastery labels of the student's config; "" if unknown. */
    fun formatMastery(masteryId: Int): String =
        MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)?.labelList
            ?.firstOrNull { it.labelId == masteryId.toString() }?.labelName ?: ""
}
