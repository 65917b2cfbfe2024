/*
 * Lets the user preview a question at a chosen text-size level and then keep that level. init
 * reads the question id from the extras, loads that question and the saved level, and passes the
 * level to the view. onTextSizeChanged and getQuestionExample both turn the current level into a
 * text size and an image scale, set them on the held question, and redisplay it.
 * saveQuestionViewTextSize stores the level, posts EVENT_TEXT_SIZE_CHANGED and finishes the
 * screen, so the view must be an Activity.
 */
package com.xh.gqstu.main.presenter

import android.app.Activity
import android.os.Bundle
import com.xh.android.base.BasePresenter
import com.xh.common.bean.EventMsg
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.main.model.FontSizeSettingModel
import com.xh.gqstu.main.ui.IFontSizeSettingView
import com.xh.questiontype.bean.QTQuestion
import org.greenrobot.eventbus.EventBus

class FontSizeSettingPresenter : BasePresenter<IFontSizeSettingView?>() {

    //当前展示试题的id
    var questionId: String? = ""
    //缓存的试题
    var qtQuestion: QTQuestion? = null
    /**
     * Shared by the resize, sample and save paths; it stays 0 until init loads the cached level.
     */
    private var currentTextSizeType: Int = 0
    var mModel: FontSizeSettingModel = FontSizeSettingModel()

    /**
     * 初始化界面
     */
    fun init(extras: Bundle?) {
        questionId = extras?.getString("KEY_QUESTION_ID")
        qtQuestion = mModel.getQtQuestion(questionId)
        currentTextSizeType = mModel.getCachedQuestionViewTextSizeType()
        mView?.initUI(currentTextSizeType)
    }

    /**
     * 改变 滑动时改变试题展示的文本和图片大小
     */
    fun onTextSizeChanged(textSizeType: Int) {
        currentTextSizeType = textSizeType
        // Index 0 is the text size, truncated to Int, and index 1 is the image scale; if
        // qtQuestion is null nothing is set, but showQuestion still receives null.
        val fontSizes = QuestionUtils.getTextAndImgSizeByType(mView as Activity?, currentTextSizeType)
        qtQuestion?.textSize = fontSizes[0].toInt()
        qtQuestion?.imgScale = fontSizes[1]

        mView?.showQuestion(qtQuestion)
    }


    fun saveQuestionViewTextSize(){
        mModel.saveQuestionViewTextSize(currentTextSizeType)
        val eventMsg = EventMsg("EVENT_TEXT_SIZE_CHANGED", null)
        EventBus.getDefault().post(eventMsg)
        (mView as Activity?)?.finish()
    }
    /**
     * 拉取样例试题并展示
     */
    fun getQuestionExample() {
        // Replaces the question loaded in init and sizes it with the level init read, so init
        // should run first or level 0 is used.
        qtQuestion = mModel.getSampleQuestion(mView as Activity)
        //设置当前应展示的文字大小
        val fontSizes = QuestionUtils.getTextAndImgSizeByType(mView as Activity?, currentTextSizeType)
        qtQuestion?.textSize = fontSizes[0].toInt()
        qtQuestion?.imgScale = fontSizes[1]

        mView?.showQuestion(qtQuestion)
    }
}
