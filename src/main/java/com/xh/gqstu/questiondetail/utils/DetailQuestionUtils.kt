package com.xh.gqstu.questiondetail.utils

import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity

/** Renderable questions for the detail page and for cloud-homework answers. */
object DetailQuestionUtils {

    /**
     * The question and its sub-questions with the student's answers. A cloud-homework answer with no
     * result JSON shows its answer pictures as the question's replies.
     */
    @JvmStatic
    fun getQTQuestionList(q: CollectQuestion): List<QTQuestion> {
        val parent = CollectedQuestionUtils.toQuestionBean(q) ?: return ArrayList()
        val answerDto = q.answerDto
        val hasSons = !parent.sonQuestionIds.isNullOrEmpty()
        var results = if (hasSons) ArrayList() else CollectedQuestionUtils.parseResults(answerDto?.studentAnswer)
        if (!hasSons && results.isEmpty() && answerDto != null) {
            results = ArrayList()
            listOf(answerDto.correctedUrl, answerDto.childrenUrl, answerDto.proofsUrl)
                .filter { !it.isNullOrEmpty() }
                .forEach { url -> results.add(QTResultEntity().also { it.stuReply = url }) }
        }
        val list = mutableListOf(QuestionUtils.getQtQuestion(parent, results))
        if (hasSons) list.addAll(QuestionUtils.buildSonQuestionList(parent, answerDto))
        return list
    }

    /**
     * Questions that share one layout with their children (layoutType 2): for each parent of the
     * given child ids, a bean whose stem, answer and explanation hold the parent's followed by its
     * children's, keyed by the parent id. [sceneType] is the display scene the caller renders them in.
     */
    @JvmStatic
    fun getChildTypeLayoutQuestion(questionIds: List<String>, sceneType: Int): Map<String, QuestionBean> {
        val result = LinkedHashMap<String, QuestionBean>()
        if (questionIds.isEmpty()) return result
        val children = QuestionContentHelper.queryQuestionContentByIds(questionIds) ?: return result
        val byParent = children.filter { !it.parentQuestionId.isNullOrEmpty() && it.parentQuestionId != "0" }
            .groupBy { it.parentQuestionId }
        if (byParent.isEmpty()) return result
        val parents = QuestionContentHelper.queryQuestionContentByIds(byParent.keys.toList()).orEmpty()
        for ((parentId, sons) in byParent) {
            val bean = QuestionBean()
            val parent = parents.firstOrNull { it.questionId == parentId }
            if (parent != null) QuestionUtils.toQuestionBean(parent, bean, true) else bean.questionId = parentId
            val ordered = questionIds.mapNotNull { id -> sons.firstOrNull { it.questionId == id } }
            bean.stemContent = join(bean.stemContent, ordered.map { it.content })
            bean.answerContent = join(bean.answerContent, ordered.map { it.answerContent })
            bean.explainContent = join(bean.explainContent, ordered.map { it.explainContent })
            bean.sonQuestionIds = null
            bean.layoutType = 2
            result[parentId] = bean
        }
        return result
    }

    private fun join(head: String?, parts: List<String?>): String =
        (listOf(head) + parts).filter { !it.isNullOrEmpty() }.joinToString("")
}
