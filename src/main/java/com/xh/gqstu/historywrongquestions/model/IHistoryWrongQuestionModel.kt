package com.xh.gqstu.historywrongquestions.model

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.networkapi.response.WrongQuestionBean

/** Data of past wrong questions: collecting them, their listening files, and the local collection. */
interface IHistoryWrongQuestionModel {
    /** Collects (collect 1) or removes (2) a question; the reply is the row's update time. */
    fun updateCollectQuestionStatus(req: QuestionCollectRequest, listener: AbstractOnApiListener<Long>)

    fun downloadListeningFile(url: String, listener: ResourceDownloadManager.ResourceDownloadListener)

    /** Brings the local collection up to date; the listener gets the rows that changed. */
    fun getCollectQuestionByUpdateTime(listener: AbstractOnApiListener<List<CollectQuestion>>)

    /** The subject's cloud homeworks that had wrong questions. */
    fun getCloudHomeworks(listener: AbstractOnApiListener<List<CloudHomework>>)

    /** The wrong questions of the given homeworks, with their content ready to show. */
    fun getWrongQuestions(homeworkIds: List<String>, listener: AbstractOnApiListener<List<WrongQuestionBean>>)
}
