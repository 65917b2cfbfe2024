/*
 * The factories store the question id, subject id, media type and an optional picture URL in the
 * fragment's arguments. initView asks EntryManager for all entries, keeps those with a scene that
 * accepts the media type, and adds one row per entry, labelled with its app name. A tap sends the
 * arguments to that app in an Intent limited to its package, then closes the dialog. If no entry
 * matches, the empty label is shown.
 */
package com.xh.gqstu.sendquestion

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.gqstu.R
import com.zalnerex.open.EntryManager
import com.zalnerex.open.msg.EntryItem

/**
 * 练一练发题: sends a question to a partner app installed on the device that takes this kind of
 * media (a picture for an offline question, a question id otherwise), found through EntryManager.
 */
class SendQuestionDialogFragment : BaseDialogFragment() {

    companion object {
        const val MEDIA_IMAGE = "image"
        const val MEDIA_QUESTION = "question"
        private const val KEY_QUESTION_ID = "questionId"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_MEDIA_TYPE = "mediaType"
        private const val KEY_URL = "url"

        /**
         * An offline question is sent as an image: it uses updateOfflineUrl when that is
         * non-empty, otherwise offlineUrl.
         */
        @JvmStatic
        fun newInstance(question: OffLineQuestion): SendQuestionDialogFragment =
            create(question.questionId, question.subjectId, MEDIA_IMAGE,
                question.updateOfflineUrl.takeUnless { it.isNullOrEmpty() } ?: question.offlineUrl)

        @JvmStatic
        fun newInstance(question: CollectQuestion): SendQuestionDialogFragment =
            create(question.questionId, question.subjectId, MEDIA_QUESTION, null)

        /**
         * This bean supplies no subject id here, so 0 is sent.
         */
        @JvmStatic
        fun newInstance(question: WrongQuestionBean): SendQuestionDialogFragment =
            create(question.questionId, 0, MEDIA_QUESTION, null)

        /**
         * Question media pass a null URL, and the receiver gets that null under "url".
         */
        private fun create(questionId: String?, subjectId: Int, mediaType: String, url: String?) =
            SendQuestionDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_QUESTION_ID, questionId)
                    putInt(KEY_SUBJECT_ID, subjectId)
                    putString(KEY_MEDIA_TYPE, mediaType)
                    putString(KEY_URL, url)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.dialog_send_question

    override fun initView() {
        // With no arguments, the dialog falls back to question media.
        val mediaType = arguments?.getString(KEY_MEDIA_TYPE) ?: MEDIA_QUESTION
        val targets = rootView.findViewById<LinearLayout>(R.id.ll_send_targets)
        // Entries with null scenes are left out.
        val entries = EntryManager.getAllEntries(context).values.filter { entry ->
            entry.scenes.orEmpty().any { it.mediaSet().contains(mediaType) }
        }
        rootView.findViewById<TextView>(R.id.tv_send_empty).visibility =
            if (entries.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        for (entry in entries) {
            // Inflated without attaching so that the container's layout params apply, then added
            // by hand.
            val item = LayoutInflater.from(context).inflate(R.layout.item_send_question_target, targets, false) as TextView
            item.text = appName(entry)
            item.setOnClickListener { send(entry, mediaType) }
            targets.addView(item)
        }
        rootView.findViewById<TextView>(R.id.tv_send_cancel).setOnClickListener { dismissDialog() }
    }

    /**
     * If the package cannot be found or the lookup throws, the package name is shown instead, or
     * an empty string when it is null.
     */
    private fun appName(entry: EntryItem): String = try {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(entry.packageName ?: "", 0)).toString()
    } catch (e: Exception) {
        entry.packageName ?: ""
    }

    private fun send(entry: EntryItem, mediaType: String) {
        val args = arguments ?: return
        // Picks the first scene that passes the same media test used to list the entry.
        val scene = entry.scenes.orEmpty().first { it.mediaSet().contains(mediaType) }
        // setPackage makes the Intent go only to that app. NEW_TASK starts the target in its own
        // task.
        val intent = Intent(entry.action).setPackage(entry.packageName)
            .putExtra("scene", scene.scene)
            .putExtra(KEY_MEDIA_TYPE, mediaType)
            .putExtra(KEY_QUESTION_ID, args.getString(KEY_QUESTION_ID))
            .putExtra(KEY_SUBJECT_ID, args.getInt(KEY_SUBJECT_ID))
            .putExtra(KEY_URL, args.getString(KEY_URL))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The dialog closes only once the start succeeds. On ActivityNotFoundException it stays
        // open and shows a toast with the app's name.
        try {
            startActivity(intent)
            dismissDialog()
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("无法打开${appName(entry)}")
        }
    }
}
