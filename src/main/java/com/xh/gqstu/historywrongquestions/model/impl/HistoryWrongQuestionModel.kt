/*
 * Loads one subject's past cloud homeworks and the wrong questions in them, and hands collecting,
 * collection sync and listening downloads to shared APIs. getWrongQuestions chains three steps
 * before the caller's listener runs. First it fetches the server list of wrong questions, then
 * QuestionManager loads their content, then fillContent turns each cached content row into display
 * data. Beans without cached content are dropped, and the rest are numbered from 1.
 */
package com.xh.gqstu.historywrongquestions.model.impl

import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.questiontype.bean.QTQuestion

/** Past wrong questions of one subject. */
class HistoryWrongQuestionModel(private val subjectId: Int) : BaseBrushApiImpl(), IHistoryWrongQuestionModel {

    /**
     * Fills the template's placeholder with the current user id.
     */
    private fun url(template: String) = String.format(template, UserManager.getInstance().userId)

    override fun updateCollectQuestionStatus(req: QuestionCollectRequest, listener: AbstractOnApiListener<Long>) {
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(req, listener)
    }

    override fun downloadListeningFile(url: String, listener: ResourceDownloadManager.ResourceDownloadListener) {
        ResourceDownloadManager().downloadListenerFile(url, listener)
    }

    override fun getCollectQuestionByUpdateTime(listener: AbstractOnApiListener<List<CollectQuestion>>) {
        HomeApiImpl.getHomeApi().getCollectQuestionByUpdateTime(listener)
    }

    override fun getCloudHomeworks(listener: AbstractOnApiListener<List<CloudHomework>>) {
        // When the user check fails, the method returns without calling the listener.
        if (!checkUserNotEmpty()) return
        getRequest(CODE, url(NetworkConstant.URL_HISTORY_CLOUD_HOMEWORKS), mapOf("subjectId" to subjectId.toString()), listener)
    }

    override fun getWrongQuestions(homeworkIds: List<String>, listener: AbstractOnApiListener<List<WrongQuestionBean>>) {
        if (!checkUserNotEmpty()) return
        // Homework ids go as one comma-joined value; ids a and b become "a,b".
        val params = mapOf("subjectId" to subjectId.toString(), "homeworkIds" to homeworkIds.joinToString(","))
        getRequest(CODE, url(NetworkConstant.URL_HISTORY_WRONG_QUESTIONS), params, object : AbstractOnApiListener<List<WrongQuestionBean>>() {
            override fun onSuccess(data: List<WrongQuestionBean>?) {
                val list = data.orEmpty()
                // Beans without a question id are left out of the content request.
                QuestionManager.getInstance().getQuestionContent(list.mapNotNull { it.questionId }, object : QuestionManager.QuestionContentCallback {
                    override fun onSuccess() {
                        // Runs after content loading, so fillContent can read from the local
                        // cache. With three beans where the second has no cached content, the
                        // first and third are kept with index 1 and 2.
                        listener.onSuccess(list.filter { fillContent(it) }.onEachIndexed { i, bean -> bean.index = i + 1 })
                    }

                    override fun onError(failBean: RequestFailBean?, customError: String?) {
                        // A null fail bean is replaced by one carrying the custom error text.
                        listener.onError(failBean ?: RequestFailBean().apply { tipInfo = customError })
                    }
                })
            }

            override fun onError(bean: RequestFailBean?) {
                listener.onError(bean)
            }
        })
    }

    /** Fills the bean from the cached content; false when the question is not cached. */
    private fun fillContent(bean: WrongQuestionBean): Boolean {
        // Only the first row for the id is used; no row drops the question.
        val content = QuestionContentHelper.queryQuestionContentByIds(listOf(bean.questionId)).orEmpty().firstOrNull() ?: return false
        QuestionUtils.toQuestionBean(content, bean, true)
        bean.questionUserTypeString = DictionaryHelper.queryUserType(bean.questionUserType)?.name
        // The main question comes first, followed by its son questions.
        val list: MutableList<QTQuestion> = mutableListOf(QuestionUtils.getQtQuestion(bean, ArrayList()))
        list.addAll(QuestionUtils.buildSonQuestionList(bean, null))
        list.forEach {
            it.setShowAnswer(true)
            QuestionUtils.setQtQuestionToQuestionBankScene(it)
        }
        bean.qtQuestionList = list
        // Collected only when the local collection row for this subject and question has collect
        // 1; a missing row counts as not collected.
        bean.isCollected = CollectionQuestionHelper.getCollectQuestion(subjectId, bean.questionId)?.collect == 1
        return true
    }

    companion object {
        private const val CODE = "SA101018"
    }
}
