/*
 * Sends four exercise-detail requests to user-scoped endpoints through the inherited getRequest
 * and postRequest: question info, work question detail, work save and a per-question update or
 * cancel. All four are tagged with the same code string. Each method first checks that a user is
 * signed in, and if none is, it calls onError(null) at once and sends nothing. Otherwise the user
 * id is formatted into the URL path. Successes are passed on through callback.success, and
 * failures are logged as JSON before being forwarded to callback.onError.
 */
package com.xh.gqstu.classpractice.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ExamQuestionInfoEntity
import com.xh.gqstu.http.req.SaveAndCancelQuestionRequest
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.http.req.workQuestionInfoRequest
import com.xh.gqstu.http.res.WorkQuestionInfoResponse
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil

class ExamDetailModel : BaseBrushApiImpl() {
    /**
     * Query parameters are sent as strings, so dataSource 2 goes out as "2" alongside the examId.
     */
    fun getExamDetail(examId: String, dataSource: Int, callback: AbstractOnApiListener<ExamQuestionInfoEntity>) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = "/api/v1/train/users/%s/question/info".format(UserManager.getInstance().userId)
            val param = HashMap<String, String>()
            param["examId"] = examId
            param["dataSource"] = dataSource.toString()
            getRequest("SA101018", url, param, object : AbstractOnApiListener<ExamQuestionInfoEntity>() {
                override fun onSuccess(data: ExamQuestionInfoEntity?) {
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })
        } else {
            // The null bean is the only sign of a missing user, so onError implementations must
            // accept null.
            callback.onError(null)
        }
    }

    /**
     * Unlike getExamDetail, the query comes from a workQuestionInfoRequest object built from
     * catalogId and bookId rather than from a map.
     */
    fun getQuestionDetail(catalogId: String,
                          bookId: String, callback: AbstractOnApiListener<WorkQuestionInfoResponse>) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = "/api/v1/train/users/%s/work/question/detail".format(UserManager.getInstance().userId)
            getRequest("SA101018", url,
                    workQuestionInfoRequest(catalogId, bookId),
                    object : AbstractOnApiListener<WorkQuestionInfoResponse>() {
                        override fun onSuccess(data: WorkQuestionInfoResponse?) {
                            callback?.success(data)
                        }

                        override fun onError(bean: RequestFailBean?) {
                            LogUtils.e(JsonUtil.toJsonString(bean))
                            callback?.onError(bean)
                        }
                    })
        } else {
            callback.onError(null)
        }
    }

    /**
     * The caller's WorkSaveRequest is posted as the body as given, and the user appears only in
     * the URL path.
     */
    fun saveWork(bean: WorkSaveRequest, callback: AbstractOnApiListener<String>) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = "/api/v1/train/users/%s/work/save".format(UserManager.getInstance().userId)
            postRequest("SA101018", url, bean, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })
        } else {
            callback.onError(null)
        }
    }

    /**
     * The body carries the numeric user id from getLongUserId, the type as passed, the examId and
     * a one-element list holding questionId, so each call affects a single question.
     */
    fun saveOrCancel(type: Int, examId: String, questionId: String, callback: AbstractOnApiListener<String>) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = "/api/v1/train/users/%s/work/question/update/cancel".format(UserManager.getInstance().userId)
            postRequest("SA101018", url,
                    SaveAndCancelQuestionRequest(UserManager.getInstance().getLongUserId(),
                            type,
                            examId,
                            arrayListOf(questionId)),
                    object : AbstractOnApiListener<String>() {
                        override fun onSuccess(data: String?) {
                            callback?.success(data)
                        }

                        override fun onError(bean: RequestFailBean?) {
                            LogUtils.e(JsonUtil.toJsonString(bean))
                            callback?.onError(bean)
                        }
                    })
        } else {
            callback.onError(null)
        }
    }
}
