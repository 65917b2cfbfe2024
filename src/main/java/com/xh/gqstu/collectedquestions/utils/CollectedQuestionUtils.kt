package com.xh.gqstu.collectedquestions.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.const_.CollectWrongQuestionConst
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity

/** Builds the renderable questions of a collected question from the local question content. */
object CollectedQuestionUtils {

    /**
     * Cloud homework (云作业) answers are pictures (children / corrected / proofs urls), question-bank
     * answers are result JSON in studentAnswer.
     */
    @JvmStatic
    fun parseWithYunzuoyeMode(answerDto: AnswerDtoBean?): Boolean {
        answerDto ?: return false
        if (answerDto.scene == CollectWrongQuestionConst.SCENE_YUN_ZUO_YE) return true
        return !answerDto.childrenUrl.isNullOrEmpty() || !answerDto.correctedUrl.isNullOrEmpty()
                || !answerDto.proofsUrl.isNullOrEmpty()
    }

    /** The question with the student's results and, when [withSons], its sub-questions with theirs. */
    @JvmStatic
    fun buildQtQuestionListOfTizhou(question: CollectQuestion, withSons: Boolean): List<QTQuestion> {
        val parent = toQuestionBean(question) ?: return ArrayList()
        val hasSons = !parent.sonQuestionIds.isNullOrEmpty()
        // A composite question keeps its answers on the sub-questions.
        val results = if (hasSons) ArrayList() else parseResults(question.answerDto?.studentAnswer)
        val list = mutableListOf(QuestionUtils.getQtQuestion(parent, results))
        if (withSons && hasSons) list.addAll(QuestionUtils.buildSonQuestionList(parent, question.answerDto))
        return list
    }

    /** The question and its sub-questions without answers, as the tiled list shows them. */
    @JvmStatic
    fun buildQtQuestionListOfTiled(question: CollectQuestion): MutableList<QTQuestion> {
        val parent = toQuestionBean(question) ?: return ArrayList()
        val list = mutableListOf(QuestionUtils.getQtQuestion(parent, ArrayList()))
        list.addAll(buildSonQuestionListOfTiled(parent, null))
        return list
    }

    /** The sub-questions of [bean], with the results in [answerDto] when given. */
    @JvmStatic
    fun buildSonQuestionListOfTiled(bean: QuestionBean, answerDto: AnswerDtoBean?): MutableList<QTQuestion> =
        QuestionUtils.buildSonQuestionList(bean, answerDto)

    /** The cached content of [question] as a bean, or null when it is not cached. */
    @JvmStatic
    fun toQuestionBean(question: CollectQuestion): QuestionBean? {
        val content = QuestionContentHelper.queryQuestionContentByIds(listOf(question.questionId))
            ?.firstOrNull() ?: return null
        val bean = QuestionBean()
        QuestionUtils.toQuestionBean(content, bean, true)
        bean.scene = question.scene
        return bean
    }

    /** The answer results in a studentAnswer JSON list; empty when there are none or it is not such a list. */
    @JvmStatic
    fun parseResults(json: String?): ArrayList<Any> {
        if (json.isNullOrEmpty()) return ArrayList()
        return try {
            ArrayList<Any>(Gson().fromJson<List<QTResultEntity>>(json, object : TypeToken<List<QTResultEntity>>() {}.type)
                ?: emptyList())
        } catch (e: RuntimeException) {
            ArrayList()
        }
    }
}
