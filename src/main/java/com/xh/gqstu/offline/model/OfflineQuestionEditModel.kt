/*
 * Uploads the local image and handwriting files for wrong questions, then records those questions
 * in the wrong-question book. Each entry point first uploads through commonApi and hands the
 * remote URLs to a private step, which checks them and posts the record through the home API.
 * Every failure, from either the upload or the post, is passed to the caller's listener. The batch
 * path gathers the local paths from all requests and uploads them in one call. It then rewrites
 * each request in place with the mapped URLs, renames its handwriting files into the handwriting
 * cache path, and posts the whole list at once.
 */
package com.xh.gqstu.offline.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.OffBean
import com.xh.common.bean.OfflineQuestionBatchReqBean
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.OfflineQuestionReqBean
import com.xh.gqstu.addition.util.UpDownLoadUtils
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil
import java.util.Locale

class OfflineQuestionEditModel : IOfflineQuestionEditModel {
    override fun recordOfflineQuestion(
        sourcePath: String,
        enhancedPath: String,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        // Uploads both files in one call. The result map is keyed by local path, so each remote
        // URL is looked up by the path that was passed in.
        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(
            mutableListOf(sourcePath, enhancedPath),
            object : AbstractOnApiListener<Map<String, String>>() {
                override fun onSuccess(data: Map<String, String>?) {
                    // A missing key gives null. addToWrongQuestionBook turns a null source URL
                    // into an error, and a null enhanced URL into a fallback to the source URL.
                    val url1 = data?.get(sourcePath)
                    val url2 = data?.get(enhancedPath)
                    addToWrongQuestionBook(url1, url2, it, listener)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }
            })
    }

    /**
     * 保存错题本
     */
    override fun recordOfflineQuestion(
        path: String,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        // The upload callback receives a single URL, with no map lookup.
        NetworkApiFactoryImpl.getInstance().commonApi.uploadFile(path,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    // An empty enhanced URL makes the source URL serve as the updated image as
                    // well.
                    addToWrongQuestionBook(data, "", it, listener)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }
            })
    }

    override fun recordOfflineQuestionBatch(
        list: List<OfflineQuestionSaveRequest>,
        listener: AbstractOnApiListener<String>
    ) {
        // Collects every non-null local path from all requests. The upload returns a map keyed by
        // these same paths, which is how the success callback matches URLs back to fields. If two
        // requests share a path, both resolve to the same key.
        val fileList: MutableList<String> = ArrayList()
        for (questionSaveRequest in list) {
            if (questionSaveRequest.offlineUrl != null) {
                fileList.add(questionSaveRequest.offlineUrl!!)
            }
            if (questionSaveRequest.offlineQuestionAnswer?.answerUrl != null) {
                fileList.add(questionSaveRequest.offlineQuestionAnswer!!.answerUrl!!)
            }
            if (questionSaveRequest.offlineQuestionAnswer?.answerNoteFile != null) {
                fileList.add(questionSaveRequest.offlineQuestionAnswer!!.answerNoteFile!!)
            }
            if (questionSaveRequest.questionExperience?.experienceUrl != null) {
                fileList.add(questionSaveRequest.questionExperience!!.experienceUrl!!)
            }
            if (questionSaveRequest.questionExperience?.experienceNoteFile != null) {
                fileList.add(questionSaveRequest.questionExperience!!.experienceNoteFile!!)
            }
        }

        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(fileList,
            object : AbstractOnApiListener<Map<String, String>>() {
                override fun onSuccess(data: Map<String, String>?) {
                    // Overwrites each request's local paths with their uploaded URLs. A path with
                    // no entry in the map becomes null.
                    for (questionSaveRequest in list) {
                        //原图地址
                        questionSaveRequest.offlineUrl = data?.get(questionSaveRequest.offlineUrl)
                        // updateOfflineUrl mirrors the mapped source URL, or is empty when the
                        // lookup gave null.
                        questionSaveRequest.updateOfflineUrl = questionSaveRequest.offlineUrl ?: ""

                        //讲解视频
                        val answerUrl = questionSaveRequest.offlineQuestionAnswer?.answerUrl
                        if (answerUrl != null) {
                            // The local path was read into answerUrl before this overwrite, so the
                            // lookup still uses the original key.
                            questionSaveRequest.offlineQuestionAnswer?.answerUrl = data?.get(answerUrl)
                        }

                        //解题手写板文件
                        val answerNoteFilePath =
                            questionSaveRequest.offlineQuestionAnswer?.answerNoteFile
                        if (answerNoteFilePath != null) {
                            questionSaveRequest.offlineQuestionAnswer?.answerNoteFile =
                                data?.get(answerNoteFilePath)
                            // Example: for "/a/b/note.hw", lastIndexOf gives 4, and substring
                            // keeps "/note.hw" with its leading slash. The target is therefore the
                            // cache path followed by "/note.hw".
                            val separatorIndex: Int =
                                answerNoteFilePath.lastIndexOf("/")
                            val hwFileName: String = answerNoteFilePath.substring(
                                separatorIndex
                            )
                            // The first argument is the original local path, not the value just
                            // read from the upload map.
                            UpDownLoadUtils.renameFile(
                                answerNoteFilePath,
                                UpDownLoadUtils.getHandwritingFileCachePath() + hwFileName
                            )
                        }

                        //知识点视频
                        val experienceUrl = questionSaveRequest.questionExperience?.experienceUrl
                        if (experienceUrl != null) {
                            questionSaveRequest.questionExperience?.experienceUrl = data?.get(experienceUrl)
                        }

                        //手写板
                        val experienceNoteFilePath =
                            questionSaveRequest.questionExperience?.experienceNoteFile
                        if (experienceNoteFilePath != null) {
                            questionSaveRequest.questionExperience?.experienceNoteFile =
                                data?.get(experienceNoteFilePath)
                            val separatorIndex: Int =
                                experienceNoteFilePath.lastIndexOf("/")
                            val hwFileName: String = experienceNoteFilePath.substring(
                                separatorIndex
                            )
                            // This is the same rename as for the answer note. It uses the local
                            // path that was captured before the field was overwritten.
                            UpDownLoadUtils.renameFile(
                                experienceNoteFilePath,
                                UpDownLoadUtils.getHandwritingFileCachePath() + hwFileName
                            )
                        }
                    }
                    // Runs only after every request in the list has been rewritten.
                    addQuestionsToWrongQuestionBook(list, listener)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }

            })
    }

    private fun addToWrongQuestionBook(
        sourceUrl: String?,
        enhancedUrl: String? = null,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        // The source upload must have produced a URL. If it did not, nothing is posted and the
        // caller gets an error with a custom message.
        if (sourceUrl.isNullOrEmpty()) {
            listener.onError(RequestFailBean().apply { customMsg = "图片上传失败" })
            return
        }
        // The processed image (or the source when there is none) is the updated one. A null
        // wrong-reason list is sent as an empty one.
        val offlineQuestionReqBean = OfflineQuestionReqBean(
            mutableListOf(it.sortId),
            it.mastery,
            sourceUrl,
            it.subjectId,
            if (enhancedUrl.isNullOrEmpty()) sourceUrl else enhancedUrl,
            it.wrongReasonList ?: arrayListOf()
        )

        HomeApiImpl.getHomeApi().collectOfflineQuestion(offlineQuestionReqBean,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    // A non-null response is parsed as OffBean, its url is replaced with the
                    // uploaded source URL, and it is serialized back to JSON. A null response is
                    // passed on unchanged.
                    data?.let {
                        val bean = JsonUtil.parseObject(it, OffBean::class.java)
                        bean?.url = sourceUrl
                        listener.onSuccess(JsonUtil.toJsonString(bean))
                    } ?: listener.onSuccess(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }
            })
    }

    /**
     * Expects offlineUrl on each request to already hold an uploaded URL, as set by
     * recordOfflineQuestionBatch.
     */
    private fun addQuestionsToWrongQuestionBook(
        list: List<OfflineQuestionSaveRequest>,
        listener: AbstractOnApiListener<String>
    ) {
        // A single request with no source URL fails the whole batch before anything is posted.
        for (questionSaveRequest in list) {
            if (questionSaveRequest.offlineUrl.isNullOrEmpty()) {
                listener.onError(RequestFailBean().apply { customMsg = "图片上传失败" })
                return
            }
        }
        collectOfflineQuestionBatch(
            OfflineQuestionBatchReqBean(list),
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    listener.onSuccess(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }
            })
    }

    /**
     * 收藏离线资源
     */
    fun collectOfflineQuestionBatch(
        offLineQuestion: OfflineQuestionBatchReqBean,
        listener: AbstractOnApiListener<String>
    ) {
        // When no user is present, this returns without calling the listener, so the caller gets
        // neither success nor error.
        if (UserManager.getInstance().isEmpty) {
            return
        }
        val userId = UserManager.getInstance().userId
        val url: String = String.format(
            Locale.getDefault(),
            "/api/v1/collect/students/%s/offline/question/batch",
            userId
        )
        // Posts the batch body to the path for this user. The caller's listener receives the raw
        // response string.
        HomeApiImpl.getHomeApi().postRequest("SA101018", url, offLineQuestion, listener)
    }

}
