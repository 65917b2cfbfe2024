package com.xh.common.networkapi.response

/** Outcome of an upload: code 200 with msg = the file's URL, else the failure's code and message. */
class UploadResBean {
    var code: Int = 0
    var msg: String? = null
}
