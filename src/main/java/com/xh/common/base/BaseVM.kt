package com.xh.common.base

import androidx.lifecycle.ViewModel
import com.xh.common.networkapi.ApiClient
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * ViewModel with the same request helpers as BaseBrushApiImpl: JSON body, data parsed into the
 * listener's type argument, callbacks on the main thread.
 */
open class BaseVM : ViewModel() {

    fun <T> postRequest(eventCode: String, url: String, body: Any, listener: AbstractOnApiListener<T>) {
        ApiClient.enqueue("POST", url, null, body, listener)
    }

    fun <T> patchRequest(eventCode: String, url: String, body: Any, listener: AbstractOnApiListener<T>) {
        ApiClient.enqueue("PATCH", url, null, body, listener)
    }
}
