package com.xh.gqstu.main.model

import android.app.Activity
import com.xh.common.bean.QuestionBean
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.QuestionUtils
import com.xh.questiontype.bean.QTQuestion

/** The question text-size setting (types 0..4 of QuestionUtils.getTextAndImgSizeByType) and its preview question. */
class FontSizeSettingModel {

    /** The cached question [questionId] (stem with answer), or null when it is not cached. */
    fun getQtQuestion(questionId: String?): QTQuestion? {
        if (questionId.isNullOrEmpty()) return null
        return QuestionUtils.buildQuestionBeanList(questionId).firstOrNull()?.qtQuestionList?.firstOrNull()
    }

    fun getCachedQuestionViewTextSizeType(): Int = QuestionUtils.savedTextSizeType()

    fun saveQuestionViewTextSize(type: Int) {
        MmkvUtils.updateValueByKey(QuestionUtils.KEY_TEXT_SIZE_TYPE, type.toString())
    }

    /** A built-in question to preview the sizes when no question was given. */
    fun getSampleQuestion(activity: Activity): QTQuestion? {
        val bean = QuestionBean()
        bean.questionId = SAMPLE_ID
        bean.stemContent = "<p>小明有 12 支铅笔，送给同学 5 支后，又买了 8 支。小明现在有多少支铅笔？</p>"
        bean.answerContent = "<p>15 支</p>"
        bean.explainContent = "<p>12 - 5 + 8 = 15（支）</p>"
        val question = QuestionUtils.getQtQuestion(bean, ArrayList())
        question.setShowAnswer(true)
        QuestionUtils.setQtQuestionToQuestionBankScene(question)
        return question
    }

    private companion object {
        const val SAMPLE_ID = "font_size_sample"
    }
}
