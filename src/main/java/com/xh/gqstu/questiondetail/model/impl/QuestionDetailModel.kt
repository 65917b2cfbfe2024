/*
 * Sends a subject's locally changed collected questions to the server and writes the results back
 * to the local database. uploadAnnotations turns the waiting rows into UpdateModifyBeans and
 * uploads any annotation files first, replacing each local path with its returned value.
 * uploadStuModify then sends the modify update, and updateLocalData stores the server's update
 * times, resets the upload state and posts the changed ids over EventBus. When nothing is waiting,
 * the listener gets no callback at all.
 */
package com.xh.gqstu.questiondetail.model.impl

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.networkapi.DetailUpdateApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateModifyBean
import com.xh.common.networkapi.response.UploadUpdateBackBean
import com.xh.gqstu.questiondetail.model.IQuestionDetailModel
import com.xh.xhcore.common.http.strategy.LogUtils
import org.greenrobot.eventbus.EventBus

class QuestionDetailModel : IQuestionDetailModel {

    override fun uploadAnnotations(subjectId: Int, listener: AbstractOnApiListener<String>) {
        val list = queryWaitUploadData(subjectId)
        // An empty result returns early, so the caller's listener is never called in this case.
        if (Utils.isListEmpty(list)) {
            return
        }
        val urls = ArrayList<String>()
        list.forEach { data ->
            val url = data.annotationUrl
            // Beans without an annotation are skipped only for the file upload; they stay in list
            // and are still sent in the modify update.
            if (url.isNullOrEmpty()) {
                return@forEach
            }
            urls.add(url)
        }
        if (urls.isEmpty()) {
            LogUtils.d("Detail", "没有需要上传的文件---->${list.size}")
            uploadStuModify(subjectId, list, listener)
        } else {
            DetailUpdateApiImpl().uploadAnnotationFiles(urls, object : AbstractOnApiListener<Map<String, String>>() {
                override fun onSuccess(data: Map<String, String>?) {
                    list.forEach { modifyBean ->
                        val url = modifyBean.annotationUrl
                        // The reply maps each local path to its uploaded value: for example, {"a":
                        // "r1"} turns a bean holding "a" into "r1". Beans with no entry keep their
                        // old value.
                        val value = data?.get(url)
                        if (value != null) {
                            modifyBean.annotationUrl = value
                        }
                    }
                    uploadStuModify(subjectId, list, listener)
                }

                // On failure the modify update does not run; the listener is told of the failure.
                override fun onError(bean: RequestFailBean?) {
                    val tipInfo = bean?.tipInfo ?: ""
                    Log.e("Detail", tipInfo)
                    listener.onError(bean)
                }
            })
        }

    }

    private fun uploadStuModify(subjectId: Int, modifyBeans: List<UpdateModifyBean>, listener: AbstractOnApiListener<String>) {
        // Keyed by questionId, so a duplicate id keeps only the last bean. updateLocalData uses
        // this map to copy the annotation and tags back to the rows.
        val uploadMap = LinkedHashMap<String, UpdateModifyBean>()
        modifyBeans.forEach {
            uploadMap[it.questionId] = it
        }
        DetailUpdateApiImpl().updateStuModify(modifyBeans, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                if (!TextUtils.isEmpty(data)) {
                    // The reply is parsed as UploadUpdateBackBean, holding one result per
                    // question.
                    val uploadBackBean = Gson().fromJson<UploadUpdateBackBean>(data, object : TypeToken<UploadUpdateBackBean>() {}.type)
                    updateLocalData(subjectId, uploadBackBean, uploadMap)
                } else {
                    LogUtils.d("Detail", "服务端更新数据失败，返回数据为空")
                }
                // Called whether or not the reply was empty, always with an empty string; the
                // parsed reply is not passed on.
                listener.onSuccess("")
            }

            // The caller's listener is told about this failure.
            override fun onError(bean: RequestFailBean?) {
                LogUtils.d("Detail", "error--->" + bean?.tipInfo)
                listener.onError(bean)
            }
        })
    }

    private fun updateLocalData(subjectId: Int, bean: UploadUpdateBackBean, map: Map<String, UpdateModifyBean>) {
        val successMap = LinkedHashMap<String, Long>()
        val errorMap = LinkedHashMap<String, Long>()
        bean.questionUpdateResultDtoList.forEach {
            // A null errorMessage counts as success for that question.
            if (it.errorMessage == null) {
                successMap.put(it.questionId, it.updateTime)
            } else {
                LogUtils.d("Detail", "服务端更新数据失败,questionId--->" + it.questionId + ",msg--->" + it.errorMessage)
                errorMap.put(it.questionId, it.updateTime)
            }
        }
        if (!successMap.isEmpty()) {
            val successIds = successMap.keys
            // A subjectId of 0 uses the id-only query; any other value also filters by subject.
            val collectQuestions = if (subjectId == 0) {
                CollectionQuestionHelper.queryUploadData(successIds)
            } else {
                CollectionQuestionHelper.queryUploadData(subjectId, successIds)
            }
            collectQuestions?.forEach {
                val questionId = it.questionId
                val updateTime = successMap[questionId]
                if (updateTime != null) {
                    it.updateTime = updateTime
                }
                val upmodifyBean = map[questionId]
                if (upmodifyBean != null) {
                    val answerDto = it.answerDto
                    if (answerDto != null) {
                        // This is the uploaded value when the file upload replaced the local path.
                        answerDto.annotationUrl = upmodifyBean.annotationUrl
                    }
                    it.tagList = upmodifyBean.tagList
                }
                // Set for every row returned by the query, whether or not its update time or bean
                // was found.
                it.uploadState = 0
            }
            CollectionQuestionHelper.insertOrUpdateList(collectQuestions)
            val successList = ArrayList<String>()
            // Copies the key set into a plain list that carries all successful ids in the event.
            successList.addAll(successIds)
            EventBus.getDefault().post(EventMsg("EVENT_ACTION_QUESTION_CHANGED", successList))
        }
        if (!errorMap.isEmpty()) {
            LogUtils.e("Detail", "has update error")
            CollectionQuestionHelper.queryUploadData(errorMap.keys)
        }
    }

    /**
     * Builds one UpdateModifyBean per waiting row. Its annotationUrl is filled from
     * annotationContent, which uploadAnnotations then treats as the file to upload.
     */
    private fun queryWaitUploadData(subjectId: Int): List<UpdateModifyBean> {
        val collectQuestions = CollectionQuestionHelper.queryWaitUploadData(subjectId)
        val list = ArrayList<UpdateModifyBean>()
        collectQuestions?.forEach {
            val answerDto = it.answerDto
            val questionId = it.questionId
            // Shadows the parameter, so each bean gets its row's own subject id.
            val subjectId = it.subjectId
            val modifyBean = UpdateModifyBean(questionId, subjectId)
            LogUtils.d("Detail", "annotationContent--->" + answerDto?.annotationContent)
            modifyBean.annotationUrl = answerDto?.annotationContent
            modifyBean.tagList = it.tagList
            list.add(modifyBean)
        }
        return list
    }
}
