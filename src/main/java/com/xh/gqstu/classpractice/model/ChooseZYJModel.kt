/*
 * Passes two class-practice requests through ClassPracticeApiImpl and relays each result to the
 * caller's listener. The catalog response is also run through handleCatalogList on an IO thread
 * and then handed back on the main thread. Errors and the config result are forwarded unchanged.
 */
package com.xh.gqstu.classpractice.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse

class ChooseZYJModel {
    fun getWorkConfig(callback:AbstractOnApiListener<WorkFilterResponse>)= ClassPracticeApiImpl.getWorkConfig(object :AbstractOnApiListener<WorkFilterResponse>(){
        override fun onSuccess(data: WorkFilterResponse?) {
            callback.onSuccess(data)
        }

        override fun onError(bean: RequestFailBean?) {
            callback.onError(bean)
        }
    })
    /**
     * A null response skips handleCatalogList but still reaches callback.onSuccess as null, after
     * the same IO-to-main hop.
     */
    fun getCatalogList(subjectId: Int, grade: Int, textBookId: Int, callback:AbstractOnApiListener<WorkCatalogResponse>)= ClassPracticeApiImpl.getCatalogList(subjectId,grade,textBookId,object :AbstractOnApiListener<WorkCatalogResponse>(){
        override fun onSuccess(data: WorkCatalogResponse?) {
            // Process the catalog off the main thread, then deliver on the main thread
            RxBusinessHelper.runIo {
                data?.handleCatalogList()
                RxBusinessHelper.runMain {
                    callback.onSuccess(data)
                }
            }
        }
        override fun onError(bean: RequestFailBean?) {
            callback.onError(bean)
        }
    })
}
