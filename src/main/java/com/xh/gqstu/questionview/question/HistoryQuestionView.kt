/*
 * Builds the view for a wrong-question record from three parts: a head, a bottom section, and one
 * inflated item per child question. All three are added to the layout_questions container, and
 * their order follows the order the bind methods are called. The head and bottom both pass
 * child-view clicks to onChildViewClick. Each child item shows its index label, the question
 * itself and an optional explanation.
 */
package com.xh.gqstu.questionview.question

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.common.bean.QuestionBean
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.CommonUtils
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.bottom.HistoryQuestionBottom
import com.xh.gqstu.questionview.question.head.HistoryQuestionHead
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

class HistoryQuestionView : QuestionView<WrongQuestionBean> {

    /**
     * Kept as a field so setShowSelect can reach it later. It is null until bindParentTop runs,
     * and until then setShowSelect does nothing.
     */
    var head: HistoryQuestionHead? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun bindParentTop(questionBean: WrongQuestionBean) {
        // Each call creates a new head and replaces the reference to any earlier one.
        head = HistoryQuestionHead(context)
        head?.setOnChildViewClickListener { v, index, _ ->
            onChildViewClick(v, index)
        }
        head?.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(head)
    }

    fun setShowSelect(isShow: Boolean) {
        head?.showSelect(isShow)
    }

    override fun bindParentBottom(questionBean: WrongQuestionBean) {
        val bottom = HistoryQuestionBottom(context)
        bottom.setOnChildViewClickListener { v, index, _ ->
            onChildViewClick(v, index)
        }
        bottom.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(bottom)

    }

    override fun bindChildren(childrenBeanList: List<QTQuestion>) {
        for (question in childrenBeanList) {
            val qTQuestionEntity = question.getQTQuestionEntity()
            // attachToRoot is false, so the container's layout params apply but the item is only
            // added at the end of the loop.
            val history = LayoutInflater.from(context).inflate(R.layout.item_history_child_question, rootView.findViewById(R.id.layout_questions), false)

            // The cast assumes the entity content is a QuestionBean; any other type throws
            // ClassCastException.
            val questionContent = qTQuestionEntity.getQuestionContent() as QuestionBean

            // The label joins the parent index and the child index, so parent 3 with child 2 reads
            // "3-2".
            history.findViewById<TextView>(R.id.tv_question_type).text = "${questionBean.index}-${questionContent.index}"
            val qtQuestionView = history.findViewById<QTQuestionView>(R.id.qt_question_view)
            bindQtQuestion(question, qtQuestionView)
            val explain = question.getQTQuestionEntity().getQuestionContent().explainContent

            val flExplain = history.findViewById<FrameLayout>(R.id.ll_explain)

            // A null or empty explanation hides the frame. Otherwise CommonUtils renders the text
            // and the frame is made visible.
            if (explain.isNullOrEmpty()) {

                flExplain.visibility = GONE
            } else {
                CommonUtils.updateExplain(history.context, history.findViewById(R.id.tv_explain), explain)
                flExplain.visibility = VISIBLE
            }
            rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(history)

        }
    }

}
