/*
 * Wraps the ClassPracticeApiImpl calls that fetch a textbook catalog and that add or cancel
 * catalog links, and hands each result to the caller's listener. The fetch path moves to an IO
 * thread to run handleCatalogList on the response, then returns success on the main thread. Errors
 * pass straight through on every path. The add and cancel paths relay success and error unchanged
 * and forward isBlend. The class keeps no state between calls.
 */
package com.xh.gqstu.textbook.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.TextbookCatalogResponse

class ChooseTextbookCatalogModel {

    fun getCatalogList(subjectId: Int, grade: Int, textBookId: Int, callback: AbstractOnApiListener<TextbookCatalogResponse>) {
        ClassPracticeApiImpl.getTextbookCatalogList(
            subjectId,
            grade,
            textBookId,
            object : AbstractOnApiListener<TextbookCatalogResponse>() {
                override fun onSuccess(data: TextbookCatalogResponse?) {
                    // Process the catalog list off the main thread, then deliver on the main thread
                    RxBusinessHelper.runIo {
                        // handleCatalogList runs only when the response is non-null; a null
                        // response still reaches callback.onSuccess as null.
                        data?.handleCatalogList()
                        // The callback is posted only after processing finishes, so the caller
                        // always gets the handled list, and on the main thread so it can touch
                        // views.
                        RxBusinessHelper.runMain { callback.onSuccess(data) }
                    }
                }

                override fun onError(bean: RequestFailBean) {
                    // Errors are not switched to another thread and arrive on whatever thread the
                    // API calls onError from.
                    callback.onError(bean)
                }
            })
    }

    /**
     * isBlend is nullable with a default of false and is passed to the API as is.
     */
    fun cancelTextbookCatalog(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>, isBlend: Boolean? = false) {
        ClassPracticeApiImpl.cancelTextbookCatalogWithQuestion(
            requestParams,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    callback.onSuccess(data)
                }

                override fun onError(bean: RequestFailBean) {
                    callback.onError(bean)
                }
            },
            isBlend
        )
    }

    fun addTextbookCatalog(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>, isBlend: Boolean? = false) {
        ClassPracticeApiImpl.addTextbookCatalogWithQuestion(
            requestParams,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    callback.onSuccess(data)
                }

                override fun onError(bean: RequestFailBean) {
                    callback.onError(bean)
                }
            },
            isBlend
        )
    }
}
