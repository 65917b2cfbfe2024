/*
 * Shows one graded exam question: a header with its number, full score, earned score and icons, an
 * optional rich-text explanation, tags, a similar-question button, the student's answer images,
 * the question body and, when present, its child questions laid out one after another. initView
 * binds the lateinit views from the view_exam_detail layout, so it must run before update. update
 * can be called again for a new question: it reuses the tag adapter and rebuilds the
 * child-question rows. Every click is passed to onChildViewClick with a numeric action code (2, 3,
 * 5 or 11), sometimes with extra data.
 */
package com.xh.gqstu.classpractice.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.android.base.BaseFrameLayout
import com.xh.android.view.FontAdjustTextView
import com.xh.common.adapter.TagAdapter
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.widget.FlowTagView
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.richtext.XHRichText
import com.xh.view.ToastUtil

/**
 * Each lateinit view field below is assigned only in initView, so reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class ExamView : BaseFrameLayout {
    private lateinit var tv_question_type: FontAdjustTextView
    private lateinit var tv_total: FontAdjustTextView
    private lateinit var tv_score: FontAdjustTextView
    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_collect: ImageView
    private lateinit var qt_question: QTQuestionView
    private lateinit var sons: LinearLayout
    private lateinit var sons1: LinearLayout
    private lateinit var examStudentAnswerView: ExamStudentAnswerView
    private lateinit var ll_explain: LinearLayout
    private lateinit var txt_explain: XHRichText
    private lateinit var flow_tag_view: FlowTagView
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    private lateinit var line: View
    private lateinit var tv_similar: TextView
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutId(): Int = R.layout.view_exam_detail

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // Each lookup runs on rootView, which holds the layout named by layoutId.
        tv_question_type = rootView.findViewById(R.id.tv_question_type)
        tv_total = rootView.findViewById(R.id.tv_total)
        tv_score = rootView.findViewById(R.id.tv_score)
        iv_micro_lecture = rootView.findViewById(R.id.iv_micro_lecture)
        iv_collect = rootView.findViewById(R.id.iv_collect)
        qt_question = rootView.findViewById(R.id.qt_question)
        sons = rootView.findViewById(R.id.sons)
        sons1 = rootView.findViewById(R.id.sons1)
        examStudentAnswerView = rootView.findViewById(R.id.examStudentAnswerView)
        ll_explain = rootView.findViewById(R.id.ll_explain)
        txt_explain = rootView.findViewById(R.id.txt_explain)
        // These two ids come from the com.paints R class, not this module's R, but must still
        // exist in view_exam_detail.
        flow_tag_view = rootView.findViewById(com.paints.R.id.flow_tag_view)
        line = rootView.findViewById(com.paints.R.id.line)
        tv_similar = rootView.findViewById(R.id.tv_similar)
    }

    @SuppressLint("SetTextI18n")
    fun update(data: ExamQuestionBean, isSon: Boolean = false) {
        // The listener is set again on every update; its third argument is dropped, so only the
        // view and action are forwarded.
        examStudentAnswerView.setOnChildViewClickListener { view, action,data ->
            onChildViewClick(view, action)
        }
        // Trailing ".0" is stripped from the number's text, so a maxScore of 8.0 shows as "8分"
        // while 7.5 stays "7.5分".
        tv_total.text = "${data.maxScore}".replace(".0", "") + "分"
        tv_score.text = "我的得分: " + "${data.score}".replace(".0", "") + "分"
        tv_question_type.text = "第" + data.index + "题"
        if (data.hasMicroLecture) {
            iv_micro_lecture.visibility = View.VISIBLE
        } else {
            iv_micro_lecture.visibility = View.GONE
        }
        iv_micro_lecture.shakeClickNoMsg {
            onChildViewClick(it, 2)
        }
        // The collect icon is always shown, and its selected state mirrors isCollected so the
        // drawable can show collected or not.
        iv_collect.visibility = View.VISIBLE
        iv_collect.isSelected = data.isCollected
        iv_collect.shakeClickNoMsg {
            onChildViewClick(it, 5)
        }
        val explainContent = data.explainContent
        if (explainContent.isNullOrBlank()) {
            ll_explain.visibility = View.GONE
        } else {
            ll_explain.visibility = View.VISIBLE
            setRich(explainContent)
        }
        if (!data.tagRelationBeans.isNullOrEmpty()) {
            flow_tag_view.visibility = View.VISIBLE
            // The adapter is created on the first update and kept, and clearAndAddAll replaces its
            // items so earlier tags don't linger.
            if (null == mTagAdapter) {
                mTagAdapter = TagAdapter()
            }
            flow_tag_view.adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(data.tagRelationBeans)
        } else {
            flow_tag_view.visibility = View.GONE
        }
        // The top-level similar button needs subjectId 2 or 4, result 0 and no child questions;
        // with children, each child row checks the same first two conditions for its own button.
        if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0 && data.sonQuestions.isNullOrEmpty()) {
            tv_similar.visibility = View.VISIBLE
            tv_similar.shakeClickNoMsg {
                onChildViewClick(it, 11)
            }
        } else {
            tv_similar.visibility = View.GONE
        }
        // Question system types 1, 2 and 4 hide the answer images even when answerUrlList has
        // entries.
        if (data.questionSystemType == 1 || data.questionSystemType == 2 || data.questionSystemType == 4) {
            examStudentAnswerView.visibility = View.GONE
        }else{
            if (data.answerUrlList.isNullOrEmpty()) { //试卷学生正式答案
                examStudentAnswerView.visibility = View.GONE
            } else {
                examStudentAnswerView.visibility = View.VISIBLE
                examStudentAnswerView.updateAnswerUrlList(data.index,data.answerUrlList, data.pictureState)
            }
        }

        bindQtQuestion(data, qt_question)
        // With layoutType 2, child questions are not tiled here, even if sonQuestions is
        // non-empty.
        if (2 == data.layoutType || data.sonQuestions.isNullOrEmpty()) {
            sons1.visibility = View.GONE
        } else {
            sons1.visibility = View.VISIBLE
            // Rows are cleared first so that repeated update calls don't stack duplicate child
            // rows.
            sons1.removeAllViews()
            data.sonQuestions!!.forEachIndexed { index, questionBean ->
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_child_question_tiled, sons1, false)
                val tv_similar = inflate.findViewById<TextView>(R.id.similar)
                val tv_question_type = inflate.findViewById<TextView>(R.id.tv_question_type)
                val qt_question = inflate.findViewById<QTQuestionView>(R.id.qt_question_view)
                // Child labels join the parent index and a 1-based position, so the second child
                // of question 3 reads "3-2".
                tv_question_type.text = "${data.index}-${index + 1}"
                if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0) {
                    tv_similar.visibility = View.VISIBLE
                    tv_similar.shakeClickNoMsg {
                        // The child's bean goes along as the third argument so the handler can
                        // tell which child asked for similar questions.
                        onChildViewClick(it, 11,questionBean)
                    }
                }else{
                    tv_similar.gone()
                }
                bindQtQuestion(questionBean, qt_question)
                sons1.addView(inflate)
            }
        }
    }

    /**
     * Any exception from setQuestion or the listener setup is logged and shown as a long toast;
     * listeners after the throwing call stay unset.
     */
    private fun bindQtQuestion(data: ExamQuestionBean, view: QTQuestionView) {
        try {
            view.setQuestion(data.question)
            view.setStemImgListener {
                // A null image reference is turned into an empty string before the photo dialog
                // opens.
                QuestionDialog.showPhotoViewCustomCenterDialog(context, it ?: "")
            }
            view.setQTListeningClickListener(object: QTQuestionView.IQTListeningClickListener {
                override fun play() {
                    // Play and pause both send action 3 with the listening URL. The top-level
                    // qt_question field is passed even when a child view is being bound.
                    onChildViewClick(qt_question, 3, data.fileListeningUrl)
                }

                override fun pause() {
                    onChildViewClick(qt_question, 3, data.fileListeningUrl)
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(context, e.message)
        }
    }

    private fun setRich(explainContent: String) {
        try {
            // The text size is set in sp before the builder, which also gets 22 and a
            // semi-transparent black text color.
            txt_explain.textSize = 22f
            JsoupBuilderUtils.fromBuilder(
                txt_explain,
                explainContent,
                Color.parseColor("#CC000000"),
                22
            )
        } catch (e: Exception) {
            // A failure to build the explanation shows only a short toast with the message, with
            // no stack trace, unlike bindQtQuestion.
            ToastUtil.showShort(txt_explain.context, e.message)
        }
    }
}
