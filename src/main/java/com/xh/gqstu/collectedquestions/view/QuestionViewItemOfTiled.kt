/*
 * Renders one collected question. bindParentTop and bindParentBottom inflate a header and a
 * tag-and-action bar and add them to the layout_questions container. update stores the bean before
 * delegating to the base QuestionView. Manage mode is only a stored flag, read by setCheckStatus,
 * which syncs the current header's check box with the bean.
 */
package com.xh.gqstu.collectedquestions.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.adapter.TagAdapter
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.utils.QuestionUtils
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.questionview.question.QuestionView
import com.xh.questiontype.bean.QTQuestion

/**
 * One collected question in the tiled list: a header (check box, number and type, source,
 * micro-lecture and "updated" marks), the question and its sub-questions, and a bar of actions.
 * Child clicks: 1 cancel collect, 2 micro-lecture, 3 listening, 4 detail, 6 republished question,
 * 7 report an error, 9 check box changed, 10 redo, 11 similar question.
 */
class QuestionViewItemOfTiled(context: Context?) : QuestionView<CollectedQuestionBean>(context) {

    /**
     * Read only by setCheckStatus, so setInManageMode on its own does not change the check box.
     */
    private var inManageMode = false
    private var bean: CollectedQuestionBean? = null
    /**
     * Replaced on every bindParentTop, so setCheckStatus acts on the header inflated last.
     */
    private var checkBox: CheckBox? = null
    private var tagAdapter: TagAdapter<StudentTagBean>? = null

    init {
        // RecyclerView params, so the view can be a list item directly.
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    fun setInManageMode(inManageMode: Boolean) {
        this.inManageMode = inManageMode
    }

    /** Shows the check box in manage mode, for questions whose detail may be seen. */
    fun setCheckStatus() {
        val data = bean ?: return
        checkBox?.visibility = if (inManageMode && data.isCheckDetailEnable) View.VISIBLE else View.GONE
        // Restored from the bean rather than the view, so a recycled row shows each question's own
        // selection.
        checkBox?.isChecked = data.isChecked
    }

    /** Shows the questions as in the question bank, answers hidden. */
    fun setQtQuestionScene(list: List<QTQuestion>) {
        list.forEach {
            QuestionUtils.setQtQuestionToQuestionBankScene(it)
            it.setShowAnswer(false)
        }
    }

    override fun update(questionBean: CollectedQuestionBean) {
        // Stored before super.update so that setCheckStatus reads this question and not the
        // previous one or null, if the base bind reaches it through bindParentTop.
        bean = questionBean
        super.update(questionBean)
        // Questions whose detail is blocked stay in the list, dimmed.
        alpha = if (questionBean.isCheckDetailEnable) 1f else 0.5f
    }

    override fun bindParentTop(questionBean: CollectedQuestionBean) {
        val head = LayoutInflater.from(context).inflate(R.layout.view_tiled_question_head, questionsLayout(), false)
        head.findViewById<TextView>(R.id.tv_question_type).text = "${questionBean.index}.${questionBean.questionUserTypeString ?: ""}"
        head.findViewById<TextView>(R.id.tv_question_source).text = questionBean.questionSource
        head.findViewById<ImageView>(R.id.iv_micro_lecture).run {
            visibility = if (questionBean.hasMicroLecture) View.VISIBLE else View.GONE
            setOnClickListener { onChildViewClick(it, 2, questionBean) }
        }
        head.findViewById<ImageView>(R.id.iv_question_updated).run {
            // Marked only when a replacement id exists and differs. For example, newQuestionId "b"
            // against questionId "a" shows the mark, while "a" against "a", null or empty hide it.
            val updated = !questionBean.newQuestionId.isNullOrEmpty() && questionBean.newQuestionId != questionBean.questionId
            visibility = if (updated) View.VISIBLE else View.GONE
            setOnClickListener { onChildViewClick(it, 6, questionBean) }
        }
        checkBox = head.findViewById<CheckBox>(R.id.cb_check_status).also { box ->
            box.setOnClickListener {
                questionBean.isChecked = box.isChecked
                onChildViewClick(box, 9, questionBean)
            }
        }
        setCheckStatus()
        questionsLayout().addView(head)
    }

    override fun bindParentBottom(questionBean: CollectedQuestionBean) {
        val bottom = LayoutInflater.from(context).inflate(R.layout.view_tiled_question_bottom, questionsLayout(), false)
        val tags = bottom.findViewById<FlowTagView>(R.id.flow_tag_view)
        if (questionBean.tagRelationBeans.isNullOrEmpty()) {
            tags.visibility = View.GONE
        } else {
            tags.visibility = View.VISIBLE
            // Created only when tags exist, then reused on later binds of this view.
            val adapter = tagAdapter ?: TagAdapter<StudentTagBean>().also { tagAdapter = it }
            tags.adapter = adapter
            adapter.clearAndAddAll(questionBean.tagRelationBeans)
        }
        // Bottom-bar taps pass null instead of the bean, unlike the header's taps.
        mapOf(R.id.tv_check_detail to 4, R.id.tv_redo to 10, R.id.tv_similar to 11,
            R.id.tv_report_error to 7, R.id.tv_cancel_collect to 1).forEach { (id, action) ->
            bottom.findViewById<View>(id).setOnClickListener { onChildViewClick(it, action, null) }
        }
        questionsLayout().addView(bottom)
    }

    private fun questionsLayout(): LinearLayout = rootView.findViewById(R.id.layout_questions)
}
