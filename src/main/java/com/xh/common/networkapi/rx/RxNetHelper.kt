package com.xh.common.networkapi.rx

import com.xh.common.networkapi.ApiClient
import com.xh.common.networkapi.NetworkException
import com.xh.common.networkapi.response.ResponseBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

object RxNetHelper {

    /**
     * Sends the request on the io scheduler and emits the reply's data parsed into type on the main
     * thread. A failure (or empty data) errors with NetworkException carrying its RequestFailBean.
     */
    @JvmStatic
    fun <T> convertRxRequest(request: HTTPRequest, type: Type): Single<T> =
        Single.fromCallable<T> {
            val reply: ResponseBean<T> = if (request.method == "GET") {
                ApiClient.execute(request.method, request.url, request.data, null, type)
            } else {
                ApiClient.execute(request.method, request.url, null, request.data, type)
            }
            val msg = if (reply.isOk()) "接口数据为空" else reply.msg ?: "请求失败"
            reply.data.takeIf { reply.isOk() }
                ?: throw NetworkException(msg, ApiClient.failBean(if (reply.isOk()) -1 else reply.code, msg))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
