/*
 * Loads one question in two chained steps. QuestionManager first fetches its content, and on
 * success getMicroLecture asks the common API which ids have a micro-lecture. It then marks
 * hasMicroLecture on beans built by QuestionUtils. Results and failures reach the caller through
 * one AbstractOnApiListener. A failed micro-lecture lookup is not reported, and the beans are
 * still delivered without the flag set here. Listening files are downloaded separately, through a
 * new ResourceDownloadManager on each call.
 */
package com.xh.gqstu.questionview.look.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.QuestionUtils

class LookQuestionModel {
    //获取题目内容
    fun getQuestionContent(questionId: String, listener: AbstractOnApiListener<List<QuestionBean>>) {
        val questions = ArrayList<String>()
        questions.add(questionId)
        QuestionManager.getInstance().getQuestionContent(questions, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                this@LookQuestionModel.getMicroLecture(questionId, listener)
            }

            // requestFailBean takes priority, and a plain errorInfo string is wrapped in a new
            // RequestFailBean as tipInfo. If both are null, the listener is never called.
            override fun onError(requestFailBean: RequestFailBean?, errorInfo: String?) {
                if (requestFailBean != null) {
                    listener.onError(requestFailBean)
                } else if (errorInfo != null) {
                    val failBean = RequestFailBean()
                    failBean.tipInfo = errorInfo
                    listener.onError(failBean)
                }
            }
        })
    }

    //获取微课信息
    fun getMicroLecture(questionId: String, listener: AbstractOnApiListener<List<QuestionBean>>) {
        // The API takes a set of ids, and here it holds only this one question id.
        val questionIds = LinkedHashSet<String>()
        questionIds.add(questionId)
        NetworkApiFactoryImpl
                .getInstance()
                .commonApi
                .getQuestionIdsOfMicroLecture(
                        questionIds,
                        object : AbstractOnApiListener<List<String>>() {
                            // The list holds the ids that have a micro-lecture. For example, a
                            // response of ["q1"] sets the flag true on the bean with id q1 and
                            // false on the others. A null list leaves every flag untouched.
                            override fun onSuccess(questionIdList: List<String>?) {
                                val objs = QuestionUtils.buildQuestionBeanList(questionId)
                                if (questionIdList != null) {
                                    for (bean in objs) {
                                        bean.hasMicroLecture = questionIdList.contains(bean.questionId)
                                    }
                                }
                                listener.onSuccess(objs)
                            }

                            // Failure is turned into success with unmarked beans, so the question
                            // still displays, only without micro-lecture information.
                            override fun onError(bean: RequestFailBean?) {
                                val objs = QuestionUtils.buildQuestionBeanList(questionId)
                                listener.onSuccess(objs)
                            }
                        }
                )
    }

    //下载听力文件
    fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener) {
        ResourceDownloadManager().downloadListenerFile(listeningUrl, listener)
    }
}
