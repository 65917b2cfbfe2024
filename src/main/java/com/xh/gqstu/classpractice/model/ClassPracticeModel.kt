/*
 * Builds Rx Single requests for the class-training filter and list endpoints and fails at once
 * with UserEmptyException when no user is signed in. Each successful response is filled in with
 * subject names looked up through DictionaryHelper. The doOnSuccess steps run only on the network
 * path, because the error branch never emits a success. Gson needs the private TypeToken
 * subclasses to recover the generic response type.
 */
package com.xh.gqstu.classpractice.model

import com.google.gson.reflect.TypeToken
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.exception.UserEmptyException
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.ClassTrainListResponse
import com.xh.common.networkapi.rx.BaseBrushRxApiImpl
import com.xh.common.networkapi.rx.HTTPRequest
import com.xh.common.networkapi.rx.RxNetHelper
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import io.reactivex.Single

class ClassPracticeModel : BaseBrushRxApiImpl(), ClassPracticeContract.Model {

    /**
     * Ids with no dictionary match are dropped, so ids [3, 99] with 99 unknown yield one
     * SubjectBean, and a null id list becomes an empty list.
     */
    override fun getFilter(): Single<ClassTrainFilterRes> {
        return (if (UserManager.getInstance().isEmpty) Single.error(UserEmptyException())
        else RxNetHelper.convertRxRequest<ClassTrainFilterRes>(
            HTTPRequest.sendGet("/api/v1/train/users/$userId/filter/info").create(),
            FilterTypeToken().type))
            .doOnSuccess { res ->
                res.subjectList = res.classTrainSubjectIdList
                    ?.map { getSubjectById(it) }
                    ?.filterNotNull()
                    ?: arrayListOf()
            }
    }

    override fun getList(req: ClassPracticeListReq): Single<ClassTrainListResponse> {
        return (if (UserManager.getInstance().isEmpty) Single.error(UserEmptyException())
        else RxNetHelper.convertRxRequest<ClassTrainListResponse>(
            HTTPRequest.sendPost("/api/v1/train/users/$userId/class/train/list")
                .setData(req)
                .create(),
            ListTypeToken().type))
            .doOnSuccess { response ->
                response.trainList?.forEach {
                    // Items with a null subjectId keep their existing name, and an id missing from
                    // the dictionary sets subjectName to null.
                    it.subjectId?.let { it1 -> it.subjectName = getSubjectNameById(it1) }
                }
            }
    }

    /**
     * A dictionary entry whose name is null still yields a bean, with an empty-string name.
     */
    fun getSubjectById(subjectId: Int): ClassTrainFilterRes.SubjectBean? {
        return DictionaryHelper.querySubjectById(subjectId)
            ?.let { bean -> ClassTrainFilterRes.SubjectBean(subjectId, bean.name ?: "") }
    }

    fun getSubjectNameById(subjectId: Int): String? {
        return DictionaryHelper.querySubjectById(subjectId)?.name
    }

    private class FilterTypeToken : TypeToken<ClassTrainFilterRes>()
    private class ListTypeToken : TypeToken<ClassTrainListResponse>()
}
