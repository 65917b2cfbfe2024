package com.xh.common.bean

/** Reply of the single offline-question record; [url] is the uploaded image. */
class OffBean {
    var url: String? = null
}
