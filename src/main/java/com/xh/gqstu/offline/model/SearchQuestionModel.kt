/*
 * Fetches question content from the network for a list of question ids and turns each result into
 * a QuestionBean that carries its renderable QTQuestion list. getQuestionContentAndKnowledgeNodes
 * builds the request, calls the common API and maps every returned QuestionContent through
 * questionBeanForNormalQuestion before reporting to the caller's listener. The conversion puts the
 * parent question first and then its son questions. Son questions come from the local collect
 * record when one exists, and otherwise from the bean alone. They can be narrowed to a single son
 * id.
 */
package com.xh.gqstu.offline.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionContentReqBean
import com.xh.common.networkapi.request.QuestionInfoRequest
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent

class SearchQuestionModel {

    /** 获取试题 */
    fun getQuestionContentAndKnowledgeNodes(questionIdSet: List<String>, listener: AbstractOnApiListener<List<QuestionBean>?>) {

        // Each id is paired with 0L as its second argument, and the order of questionIdSet is kept
        // in the request.
        val questionIds = mutableListOf<QuestionContentReqBean>()
        questionIdSet.forEach {
            val reqBean = QuestionContentReqBean(it, 0L)
            questionIds.add(reqBean)
        }
        val request = QuestionInfoRequest(questionIdList = questionIds)

        NetworkApiFactoryImpl.getInstance().getCommonApi().getQuestionContent(request, object : AbstractOnApiListener<List<QuestionContent>>() {
            override fun onSuccess(data: List<QuestionContent>?) {
                // A null payload is reported as failure code -1, while an empty payload counts as
                // success with an empty ArrayList, so callers must handle both.
                if (data != null) {
                    if (data.isNotEmpty()) {
                        val list = mutableListOf<QuestionBean>()
                        for (content in data) {
                            val qb = questionBeanForNormalQuestion(content)
                            qb.isCloseAnswer = false
                            list.add(qb)
                            qb.setSubjectType(content.subjectId)
                        }
                        listener.onSuccess(list)
                    } else {
                        listener.onSuccess(ArrayList())
                    }
                } else {
                    listener.failed(-1, "接口数据解析异常")
                }

            }

            override fun onError(bean: RequestFailBean?) {
                // A missing fail bean or missing fields fall back to code -1 and an empty message.
                listener.failed(bean?.errorCode
                        ?: -1, bean?.businessErrorMsg
                        ?: "")
            }
        })
    }

    /**
     * QuestionContent转QuestionBean
     */
    fun questionBeanForNormalQuestion(questionContent: QuestionContent, sonid: String? = null): QuestionBean {
        // Holds the parent QTQuestion at index 0, followed by any son questions appended below.
        val list: MutableList<QTQuestion> = ArrayList()
        val newBean = QuestionBean()
        QuestionUtils.toQuestionBean(questionContent, newBean, true)

        // The cast works only if QuestionBean is a QTQuestionContent; otherwise it throws at
        // runtime.
        val qtQuestionContent = newBean as QTQuestionContent
        val qtQuestion = QuestionUtils.getQtQuestion(qtQuestionContent, ArrayList())
        list.add(qtQuestion)

        // When a local collect record exists, son questions are built from its answerDto in the
        // tiled form; otherwise buildSonQuestionList gets null.
        val cacheQuestion: CollectQuestion? = CollectionQuestionHelper.getCollectQuestion(questionContent.questionId)
        if (cacheQuestion != null) {
            //平铺题
            val innerQuestionList: MutableList<QTQuestion> = CollectedQuestionUtils.buildSonQuestionListOfTiled(newBean, cacheQuestion.answerDto)
            // With sonid set, only matching sons are added. For example, sonid "b" with sons a, b,
            // c gives [parent, b]. If no son matches, the list holds only the parent.
            if (sonid != null) {
                for (item in innerQuestionList) {
                    if (item.qtQuestionEntity.questionContent.questionId == sonid) {
                        list.add(item)
                    }
                }
            } else {
                list.addAll(innerQuestionList)
            }
        } else {
            val innerQuestionList: MutableList<QTQuestion> = QuestionUtils.buildSonQuestionList(newBean, null)
            if (sonid != null) {
                for (item in innerQuestionList) {
                    if (item.qtQuestionEntity.questionContent.questionId == sonid) {
                        list.add(item)
                    }
                }
            } else {
                list.addAll(innerQuestionList)
            }
        }
        // Every entry, including the parent, is set to show its answer and switched to the
        // question-bank scene.
        for (item in list) {
            item.isShowAnswer = true
            QuestionUtils.setQtQuestionToQuestionBankScene(item)
        }
        newBean.qtQuestionList = list
        return newBean
    }

}
