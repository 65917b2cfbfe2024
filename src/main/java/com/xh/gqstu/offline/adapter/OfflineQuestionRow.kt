package com.xh.gqstu.offline.adapter

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import kotlin.jvm.internal.Ref

/** An offline question as a list row or a grid cell, in the offline list and in the "all questions" list: how it shows, what a tap on it does, its joining the review plan and its appeal dialog. */
internal object OfflineQuestionRow {

    fun bindCheck(check: CheckBox, question: OffLineQuestion, inManageMode: Boolean) {
        check.visibility = if (inManageMode && question.isCanChecked) View.VISIBLE else View.GONE
        check.isChecked = question.isChecked
    }

    /** The child click that a tap on the row or its picture makes: 1 opens it; in manage mode 9 toggles its check box, none when it cannot be checked. */
    fun tap(check: CheckBox, question: OffLineQuestion, inManageMode: Boolean): Int? {
        if (!inManageMode) return 1
        if (!question.isCanChecked) return null
        question.isChecked = !question.isChecked
        check.isChecked = question.isChecked
        return 9
    }

    /** The question joined the review plan ([updateTime]: the backend's reply): it is reviewed again 30 days from today, in its stored row too. */
    fun addedToReview(question: OffLineQuestion, updateTime: String?) {
        ToastUtils.showShort("已加入复习计划")
        val lastRepeatLearnTime = TimeUtils.getStartOfDay(System.currentTimeMillis()) + 2592000000L
        OffLineQuestionHelper.getOffLineQuestion(question.questionId)?.let {
            it.lastRepeatLearnTime = lastRepeatLearnTime
            it.updateTime = updateTime?.toLongOrNull() ?: it.updateTime
            OffLineQuestionHelper.insertOrUpdate(it)
        }
        question.lastRepeatLearnTime = lastRepeatLearnTime
    }

    /** Asks whether to appeal the review result, [remain] appeals being left this month; [clicks] gives the cancel and submit handlers of the dialog held by the ref. */
    fun openAppealDialog(context: Context?, remain: Int, clicks: (Ref.ObjectRef<Dialog?>) -> Pair<(View) -> Unit, (View) -> Unit>) {
        context ?: return
        val dialogRef = Ref.ObjectRef<Dialog?>()
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_offline_appeal, null)
        view.findViewById<TextView>(R.id.tv_appeal_content).text = "本月还可申诉${remain}次，确定对这道题的审核结果提出申诉吗？"
        val (cancel, submit) = clicks(dialogRef)
        view.findViewById<TextView>(R.id.tv_appeal_cancel).shakeClickNoMsg(cancel)
        view.findViewById<TextView>(R.id.tv_appeal_submit).shakeClickNoMsg(submit)
        dialogRef.element = AlertDialog.Builder(context).setView(view).show()
    }

    /** A rejected photo may be appealed ([appeal] null: no appeal entry); an appeal in progress is shown instead. */
    private fun bindExamine(status: TextView, appeal: TextView?, question: OffLineQuestion) {
        status.visibility = View.VISIBLE
        appeal?.visibility = View.GONE
        when (question.examineStatus) {
            1 -> status.visibility = View.GONE
            0 -> status.text = "审核中"
            else -> if (question.appealStatus == 0) {
                status.text = "申诉中"
            } else {
                status.text = "审核未通过"
                appeal?.visibility = View.VISIBLE
            }
        }
    }

    /** Check box, picture and review state (item_offline_question_stagger, and the same views of a row). */
    fun bindCell(itemView: View, question: OffLineQuestion, inManageMode: Boolean, appeal: TextView?) {
        bindCheck(itemView.findViewById(R.id.cb_check), question, inManageMode)
        Glide.with(itemView.context).load(question.updateOfflineUrl.takeUnless { it.isNullOrEmpty() } ?: question.offlineUrl)
            .into(itemView.findViewById(R.id.iv_question))
        bindExamine(itemView.findViewById(R.id.tv_examine_status), appeal, question)
    }

    /** A row of item_offline_question: the cell's parts, date, tags, review-plan state and its action bar. */
    fun bindRow(itemView: View, question: OffLineQuestion, inManageMode: Boolean, actionsOpen: Boolean) {
        bindCell(itemView, question, inManageMode, itemView.findViewById(R.id.tv_appeal))
        itemView.findViewById<TextView>(R.id.tv_date).text =
            TimeUtils.getYMDTime(if (question.realCreateTime != 0L) question.realCreateTime else question.createTime ?: 0L)
        val tags = mutableListOf<String>()
        if (question.masteryId != 0) tags.add(CommonUtils.formatMastery(question.masteryId))
        question.wrongLabelList?.let { tags.addAll(it) }
        itemView.findViewById<TextView>(R.id.tv_tags).text = tags.joinToString("  ")
        val inReview = System.currentTimeMillis() < question.lastRepeatLearnTime
        itemView.findViewById<View>(R.id.tv_reviewed).visibility = if (inReview) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.tv_add_review).visibility =
            if (!inReview && question.examineStatus == 1 && !inManageMode) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.iv_more_action).visibility = if (inManageMode) View.GONE else View.VISIBLE
        itemView.findViewById<View>(R.id.layout_actions).visibility = if (!inManageMode && actionsOpen) View.VISIBLE else View.GONE
    }
}
