package com.xh.common.networkapi.rx

/** One request for RxNetHelper: method, path on the backend and data (query for GET, JSON body otherwise). */
class HTTPRequest private constructor(val method: String, val url: String, val data: Any?) {

    class Builder internal constructor(private val method: String, private val url: String) {
        private var data: Any? = null

        fun setData(data: Any): Builder {
            this.data = data
            return this
        }

        fun create(): HTTPRequest = HTTPRequest(method, url, data)
    }

    companion object {
        @JvmStatic
        fun sendGet(url: String): Builder = Builder("GET", url)

        @JvmStatic
        fun sendPost(url: String): Builder = Builder("POST", url)
    }
}
