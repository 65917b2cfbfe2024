/*
 * Builds a question screen from a QuestionBean by stacking views into the layout_questions
 * container in a fixed order: a head bar, the first QTQuestion as the main stem, a bottom bar,
 * then each remaining QTQuestion as a numbered sub-question. update must run first because it sets
 * questionBean, which bindChildren and the listeners from bindQtQuestion read. Clicks from the
 * head and bottom bars are forwarded through onChildViewClick with their own view ids. Stem clicks
 * are forwarded with code 3 for read-aloud play or pause and code 4 for an answer choice.
 */
package com.xh.gqstu.questionview.question

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.android.base.BaseDataFrameLayout
import com.xh.android.utils.ToastUtils
import com.xh.common.bean.QuestionBean
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.bottom.BaseQuestionBottom
import com.xh.gqstu.questionview.question.head.BaseQuestionHead
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

/**
 *   题目视图
 */
open class QuestionView<T : QuestionBean> : BaseDataFrameLayout<Any?> {

    /**
     * Set by update. bindChildren and the callbacks attached in bindQtQuestion read it, so using
     * them before update throws an uninitialized-property error.
     */
    lateinit var questionBean: QuestionBean

    private var questionBeanList: List<T>? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("UNCHECKED_CAST")
    override fun update(data: Any?) {
        update(data as T)
    }

    open fun update(questionBean: T) {
        this.questionBean = questionBean
        //基础数据检测
        if (questionBean.qtQuestionList == null || questionBean.qtQuestionList!!.isEmpty()) {
            // Returns before layout_questions is cleared, so a bean with a null or empty question
            // list leaves any views from an earlier update in place.
            return
        }
        //清理视图数据
        rootView.findViewById<LinearLayout>(R.id.layout_questions).removeAllViews()
        //绑定头部视图
        bindParentTop(questionBean)
        val questionList = questionBean.qtQuestionList!!
        val parentQuestion = questionList[0]
        //特定题型重置场景类型
        val systemType = parentQuestion.qtQuestionEntity.questionContent.questionSystemType
        val fileType = parentQuestion.qtQuestionEntity.questionContent.answerFileList
        val sceneType = questionBean.scene
        // Because && binds tighter than ||, this resets in two cases: more than one answer file
        // with scene 4 and system type 3, or system type 5 or 6 whatever the scene. For example,
        // system type 6 with a null scene still sets sceneType to 0 before the stem is bound.
        if (fileType.size > 1 && sceneType != null && sceneType == 4
                && systemType == 3 || (systemType == 5
                        || systemType == 6)) {
            parentQuestion.sceneType = 0
        }
        //绑定主题干
        val questionView = QTQuestionView(context)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(questionView)
        bindQtQuestion(parentQuestion, questionView)
        //绑定底部视图
        bindParentBottom(questionBean)
        //绑定子题干
        if (questionList.size > 1) {
            // Copies the list so that removing the main stem does not change
            // questionBean.qtQuestionList. A list of 4 questions gives 3 children, and because
            // bindParentBottom has already run, they appear below the bottom bar.
            val qtQuestionBeanList: MutableList<QTQuestion> = ArrayList()
            qtQuestionBeanList.addAll(questionList)
            qtQuestionBeanList.removeAt(0)
            bindChildren(qtQuestionBeanList)
        }
    }

    /**
     * 绑定头部视图
     */
    open fun bindParentTop(questionBean: T) {
        val headQuestionView = BaseQuestionHead(context)
        headQuestionView.setOnChildViewClickListener { view, viewId, _ -> onChildViewClick(view, viewId) }
        headQuestionView.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(headQuestionView)
    }

    /**
     * 绑定底部视图
     */
    open fun bindParentBottom(questionBean: T) {
        val bottomQuestionView = BaseQuestionBottom<T>(context)
        bottomQuestionView.setOnChildViewClickListener { view, viewId, _ -> onChildViewClick(view, viewId) }
        bottomQuestionView.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(bottomQuestionView)
    }

    /**
     * 绑定子视图题干
     */
    open fun bindChildren(childrenBeanList: List<QTQuestion>) {

        // Counts from 1, so each label shows the parent index, a dash and the child's position.
        // With questionBean.index 3, the second child is labelled 3-2.
        var index = 0
        childrenBeanList.forEach { child ->
            index++
            val view = LayoutInflater.from(context).inflate(R.layout.item_child_question, rootView.findViewById<LinearLayout>(R.id.layout_questions), false)
            view.findViewById<TextView>(R.id.tv_question_type).text = "${questionBean.index}-$index"
            val questionView = view.findViewById<QTQuestionView>(R.id.qt_question_view)
            bindQtQuestion(child, questionView)
            rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(view)
        }
    }

    /**
     * 绑定题干数据，括其点击事件
     */
    open fun bindQtQuestion(qtQuestion: QTQuestion, questionView: QTQuestionView) {
        
        // If setQuestion fails, a long toast shows the exception message, and the image,
        // read-aloud and answer listeners below are still attached.
        try {
            questionView.setQuestion(qtQuestion)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong(e.message)
        }
        //查看图片
        questionView.setStemImgListener { pos ->
            QuestionDialog.showPhotoViewCustomCenterDialog(questionView.context,pos)
        }
        // Play and pause both forward code 3 with the current questionBean, so onChildViewClick
        // receives no sign of which one happened.
        questionView.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
            override fun play() {
                //播放朗读
                onChildViewClick(questionView, 3, questionBean)
            }

            override fun pause() {
                //暂停朗读
                onChildViewClick(questionView, 3, questionBean)
            }

        })
        //作答选择
        questionView.setQtOnClickListener { _, _ ->
            onChildViewClick(questionView.rootView.findViewById<LinearLayout>(R.id.layout_questions), 4, questionBean)
        }
    }

    /**
     * The view_question layout must provide the LinearLayout layout_questions that every bind
     * method looks up.
     */
    override fun layoutId(): Int {
        return R.layout.view_question
    }

}
