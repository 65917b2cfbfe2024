package com.xh.gqstu.collectedquestions.view

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.questiontype.QTQuestionView

/**
 * Renders one question off screen, one column of the staggered list wide, so that its picture can
 * be taken once every question view has loaded. May be used from any thread: the views are made
 * on the main thread.
 */
class QuestionViewItemOfStagger(private val parent: ViewGroup) {

    interface OnLoadFinishListener {
        fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var loadFinishListener: OnLoadFinishListener? = null
    private lateinit var container: LinearLayout
    private var finished = false

    /** The view to take the picture of. */
    val contentView: View
        get() = container

    fun setLoadFinishListener(listener: OnLoadFinishListener) {
        loadFinishListener = listener
    }

    fun setQuestionList(bean: CollectedQuestionBean) {
        handler.post { build(bean) }
    }

    private fun build(bean: CollectedQuestionBean) {
        val context = parent.context
        container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(Color.WHITE)
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        container.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.setTextColor(Color.parseColor("#333333"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.text = "${bean.index}.${bean.questionUserTypeString ?: ""}  ${bean.questionSource}"
        container.addView(title)

        val questions = bean.qtQuestionList.orEmpty()
        var pending = questions.size
        if (pending == 0) {
            finish(bean, false)
            return
        }
        for (question in questions) {
            question.setShowAnswer(!bean.isCloseAnswer)
            val questionView = QTQuestionView(context)
            questionView.setOnStemViewLoadFinishedListener { _ ->
                pending--
                if (pending <= 0) finish(bean, true)
            }
            container.addView(questionView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            try {
                questionView.setQuestion(question)
            } catch (e: Exception) {
                e.printStackTrace()
                finish(bean, false)
                return
            }
        }
        measure()
    }

    /** Lays the content out one column wide (half the list, or half the screen before the list is laid out). */
    private fun measure() {
        val width = (if (parent.width > 0) parent.width else ViewUtils.getScreenSize(parent.context).first) / 2
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        container.layout(0, 0, container.measuredWidth, container.measuredHeight)
    }

    private fun finish(bean: CollectedQuestionBean, success: Boolean) {
        if (finished) return
        finished = true
        // Loading may have changed the content's height.
        handler.post {
            measure()
            loadFinishListener?.onLoadFinish(this, bean, success)
        }
    }

    /** Drops the views and the listener once the picture is taken. */
    fun releaseAllResource() {
        if (::container.isInitialized) container.removeAllViews()
        loadFinishListener = null
    }
}
