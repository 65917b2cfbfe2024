/*
 * Shows one exam question as a card: a header with number, error mark, micro-lecture and collect
 * icons, the stem drawn by a QTQuestionView, optional child questions inflated into sons1, an
 * explanation rich text, tags, a similar-question button and a more-menu popup. initView must run
 * first because every other method reads the lateinit views it binds. update then rebinds the
 * whole card from an ExamQuestionBean, and each click listener it registers captures that bean.
 * Clicks go to onChildViewClick with integer codes: 2 micro lecture, 3 listening, 5 collect, 10
 * answer, 11 similar, 14 and 15 from the popup. The tag adapter is the only state kept between
 * update calls.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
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
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.FlowTagView
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.richtext.XHRichText
import com.xh.view.ToastUtil

/**
 * 通用题目显示view
 */
class QuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseFrameLayout(context, attrs) {
    private lateinit var tv_question_type: FontAdjustTextView
    private lateinit var tv_error: FontAdjustTextView
    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_collect: ImageView
    lateinit var qt_question: QTQuestionView
    private lateinit var sons: LinearLayout
    /**
     * Holds one inflated item per child question, in the order of sonQuestions; the show-answer
     * toggle relies on this order to pair each item view with its bean.
     */
    lateinit var sons1: LinearLayout
    private lateinit var ll_explain: LinearLayout
    private lateinit var txt_explain: XHRichText
    private lateinit var flow_tag_view: FlowTagView
    private lateinit var tv_similar: TextView
    lateinit var iv_more_menu: ImageView
    lateinit var tv_check_answer: TextView
    private lateinit var tv_answer: TextView

    override fun layoutId(): Int {
        return R.layout.view_question_detail
    }

    override fun initView() {
        super.initView()
        tv_question_type = rootView.findViewById(R.id.tv_question_type)
        tv_error = rootView.findViewById(R.id.tv_error)
        iv_micro_lecture = rootView.findViewById(R.id.iv_micro_lecture)
        iv_collect = rootView.findViewById(R.id.iv_collect)
        qt_question = rootView.findViewById(R.id.qt_question)
        sons = rootView.findViewById(R.id.sons)
        sons1 = rootView.findViewById(R.id.sons1)
        ll_explain = rootView.findViewById(R.id.ll_explain)
        txt_explain = rootView.findViewById(R.id.txt_explain)
        flow_tag_view = rootView.findViewById(R.id.flow_tag_view)
        tv_similar = rootView.findViewById(R.id.tv_similar)
        iv_more_menu = rootView.findViewById(R.id.iv_more_menu)
        tv_check_answer = rootView.findViewById(R.id.tv_check_answer)
        tv_answer = rootView.findViewById(R.id.tv_answer)
    }

    /**
     * Treats an id as a parent reference only when it is non-empty, not "0" and longer than one
     * character: "0" and "7" give false, "12" gives true. isEmpty covers null, so the !! cannot
     * throw.
     */
    fun isSonQuestion(parentQuestionId:String?) : Boolean{
        return !TextUtils.isEmpty(parentQuestionId)&&"0" != parentQuestionId && parentQuestionId!!.length > 1
    }

    /**
     * The listeners are registered again on each call and capture this call's data, so a later
     * click acts on the most recently bound bean.
     */
    fun update(data: ExamQuestionBean){
        val hasSon = !data.sonQuestions.isNullOrEmpty()
        if (isSonQuestion(data.parentQuestionId)){
            // 澄清题干内容是子题隐藏更多按钮
            iv_more_menu.visibility = View.GONE
        }else{
            iv_more_menu.visibility = View.VISIBLE
        }
        // result 0 marks a wrong answer; the same test decides the similar button and whether the
        // menu offers to cancel or to mark the error.
        if (data.result == 0) {
            tv_error.visibility = View.VISIBLE
        } else {
            tv_error.visibility = View.GONE
        }
        sons.visibility = View.GONE

        tv_question_type.text = "第${data.index}题"
        if (data.hasMicroLecture) {
            iv_micro_lecture.visibility = View.VISIBLE
        } else {
            iv_micro_lecture.visibility = View.GONE
        }
        iv_micro_lecture.shakeClickNoMsg {
            onChildViewClick(it, 2)
        }
        iv_collect.visibility = View.VISIBLE
        iv_collect.isSelected = data.isCollected
        iv_collect.shakeClickNoMsg {
            onChildViewClick(it, 5)
        }

        // The menu text is chosen when the button is clicked, using the captured data.result.
        iv_more_menu.shakeClickNoMsg {
            if (data.result == 0) {
                showMoreMenu(true, data.questionId)
            } else {
                showMoreMenu(false, data.questionId)
            }

        }

        tv_check_answer.shakeClickNoMsg {
            // A null question or null flag counts as false, so the first click shows answers.
            data.question?.isShowAnswer = !(data.question?.isShowAnswer ?: false)
            // With children and a layoutType other than 2, the parent's new flag is copied to
            // every child and each child is rebound; otherwise only the parent stem is rebound.
            if (hasSon && 2 != data.layoutType) {
                //子题
                val childCount = sons1.childCount
                for (i in 0 until childCount) {
                    val itemView = sons1.getChildAt(i)
                    val bean = data.sonQuestions!![i]
                    bean.question?.isShowAnswer = data.question?.isShowAnswer?: false
                    val tvQuestionType = itemView.findViewById<TextView>(R.id.tv_question_type)
                    val qvView = itemView.findViewById<QTQuestionView>(R.id.qv_son)
                    // For question 3, the second child is labelled "3-2".
                    tvQuestionType.text = "${data.index}-${i + 1}"
                    bindQtQuestion(bean, qvView)
                }
            } else {
                qt_question.setQuestion(data.question)
            }

            // The label follows the flag's new value, so it always offers the opposite action.
            tv_check_answer.text =
                if (data.question?.isShowAnswer == true) "隐藏答案" else "查看答案"
        }

        tv_answer.shakeClickNoMsg {
            onChildViewClick(it, 10)
        }

        val explainContent = data.explainContent
        // A null or whitespace-only explanation hides the whole block instead of showing an empty
        // rich text.
        if (explainContent.isNullOrBlank()) {
            ll_explain.visibility = View.GONE
        } else {
            ll_explain.visibility = View.VISIBLE
            setRich(explainContent)
        }

        if (!data.tagRelationBeans.isNullOrEmpty()) {
            flow_tag_view.visibility = View.VISIBLE
            // The adapter is created once and kept across update calls; only its items are
            // replaced.
            if (null == mTagAdapter) {
                mTagAdapter = TagAdapter()
            }
            flow_tag_view.adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(data.tagRelationBeans)
        } else {
            flow_tag_view.visibility = View.GONE
        }

        // The parent-level button appears only for subjectId 2 or 4, a wrong answer and no
        // children. Questions with children get a per-child button in the loop below instead.
        if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0 && data.sonQuestions.isNullOrEmpty()) {
            tv_similar.visibility = View.VISIBLE
            tv_similar.shakeClickNoMsg {
                onChildViewClick(it, 11)
            }
        } else {
            tv_similar.visibility = View.GONE
        }

        // The parent stem is bound in every case, including when children are shown below it.
        bindQtQuestion(data, qt_question)
        //布局类型不是2且有子题时，逐个添加子题
        if (2 != data.layoutType && !data.sonQuestions.isNullOrEmpty()) {
            //子题问题
            sons1.visibility = View.VISIBLE
            // Old child items are removed first, so calling update again does not stack
            // duplicates.
            sons1.removeAllViews()
            var i = 0
            for (bean in data.sonQuestions!!) {
                val itemView =
                    LayoutInflater.from(context).inflate(R.layout.item_child_question_tiled, sons1,false)
                val tvQuestionType = itemView.findViewById<TextView>(R.id.tv_question_type)
                val qvView = itemView.findViewById<QTQuestionView>(R.id.qv_son)
                tvQuestionType.text = "${data.index}-${i + 1}"

                if (data.subjectId == 2 || data.subjectId == 4) {

                    if (data.result == 0) {
                        itemView.findViewById<TextView>(R.id.similar).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.similar).shakeClickNoMsg {
                            // The child bean is passed along, so the handler knows which child's
                            // similar button was clicked.
                            onChildViewClick(it, 11, bean)
                        }
                    }else{
                        itemView.findViewById<TextView>(R.id.similar).gone()
                    }
                }else{
                    itemView.findViewById<TextView>(R.id.similar).gone()
                }

                bindQtQuestion(bean, qvView)
                sons1.addView(itemView)
                i++
            }
            // Returning here keeps sons1 visible; every other path, including layoutType 2,
            // reaches the line below and hides it.
            return
        }
        sons1.visibility = View.GONE
    }

    /**
     * Binds a bean's question to one stem view and attaches the image and listening listeners. Any
     * exception is printed and shown as a long toast, so a bad question does not stop the rest of
     * update.
     */
    private fun bindQtQuestion(bean: ExamQuestionBean, qv: QTQuestionView) {
        try {
            qv.setQuestion(bean.question)
            qv.setStemImgListener { imgUrl ->
                QuestionDialog.showPhotoViewCustomCenterDialog(context, imgUrl ?: "")
            }
            qv.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
                override fun play() {
                    // Play and pause send the same code 3 with the listening URL, so the handler
                    // gets no play/pause distinction. The event is always reported from
                    // qt_question, even for a child view.
                    onChildViewClick(qt_question, 3, bean.fileListeningUrl)
                }

                override fun pause() {
                    onChildViewClick(qt_question, 3, bean.fileListeningUrl)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(context, e.message)
        }

    }

    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    private fun setRich(explainContent: String) {
        try {
            // The text size and the 22 passed to fromBuilder are the same value, so text set
            // directly and text built from the HTML match in size; the colour is semi-transparent
            // black.
            txt_explain.textSize = 22F
            JsoupBuilderUtils.fromBuilder(
                txt_explain,
                explainContent,
                Color.parseColor("#CC000000"),
                22
            )
        } catch (e: Exception) {
            // Failures are only toasted, leaving the explanation view as it was.
            ToastUtil.showShort(txt_explain.context, e.message)
        }
    }

    /**
     * Builds a popup with a single entry whose text depends on isError, then places it below or
     * above the menu button, depending on the room left on screen.
     */
    private fun showMoreMenu(isError: Boolean, questionId: String) {
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val data = ArrayList<String>()
        if (isError) {
            data.add("取消错题")
        } else {
            data.add("标记错题")
        }
        window.init(context, data, 0)
        val color = ResourceUtils.getColor(context.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(color, color))
        val itemHeight = context.resources.getDimension(R.dimen.dp_64)
        val paddingVertical = context.resources.getDimension(R.dimen.dp_8)
        // With one entry, the height is one item height plus the padding at top and bottom.
        val popHeight = itemHeight * data.size + paddingVertical * 2
        val distanceFromEdge = ViewUtils.distanceToScreenBottom(iv_more_menu)
        // The popup drops down only if the space below the button exceeds its height plus a dp_30
        // margin.
        if (distanceFromEdge > (context.resources.getDimension(R.dimen.dp_30) + popHeight)) {
            // 如果位置足够，则显示在底部
            window.showAsDropDown(iv_more_menu, 0, -paddingVertical.toInt())
        } else {
            // 如果位置不够，则显示在上方
            val locations = IntArray(2)
            iv_more_menu.getLocationOnScreen(locations)

            // Places the popup's bottom one padding below the button's top: the button's screen y
            // minus the popup height plus the padding.
            val y = locations[1] - popHeight + paddingVertical
            window.showAtLocation(iv_more_menu, Gravity.TOP or Gravity.END, 0, y.toInt())
        }
        window.setOnItemClickListener { position ->
            window.dismiss()
            // 15 means cancel the error mark and 14 means add it; the question id goes along with
            // the code.
            val click = if (isError) {
                15
            } else {
                14
            }
            onChildViewClick(iv_more_menu, click, questionId)
        }
    }
}
