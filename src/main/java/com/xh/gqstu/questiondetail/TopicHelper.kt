package com.xh.gqstu.questiondetail

import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.http.res.QuestionRelation

/** Folds the children of a shared-layout parent (layoutType 2) into the parent. */
object TopicHelper {

    /** The parent standing for its children as one question to mark. */
    @JvmStatic
    fun getChildLayoutQuestion(bean: QuestionRelation, sons: List<QuestionRelation>): QuestionRelation {
        bean.sons = sons
        return bean
    }

    /**
     * The parent shown as one question: its stem, explanation, answers and answer pictures followed
     * by those of its children, in the given order.
     */
    @JvmStatic
    fun getChildLayoutQuestion(bean: ExamQuestionBean, sons: List<ExamQuestionBean>): ExamQuestionBean {
        bean.stemContent = (listOf(bean.stemContent) + sons.map { it.stemContent })
            .filter { !it.isNullOrEmpty() }.joinToString("")
        bean.explainContent = (listOf(bean.explainContent) + sons.map { it.explainContent })
            .filter { !it.isNullOrEmpty() }.joinToString("")
        bean.answersContent = (bean.answersContent.orEmpty() + sons.flatMap { it.answersContent.orEmpty() })
        bean.answerUrlList = (bean.answerUrlList.orEmpty() + sons.flatMap { it.answerUrlList.orEmpty() })
        bean.sonQuestions = null
        return bean
    }
}
