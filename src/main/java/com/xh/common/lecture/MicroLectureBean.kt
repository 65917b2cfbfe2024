package com.xh.common.lecture

/** One micro-lecture of a question: its title and the URL of its video or audio. */
class MicroLectureBean {
    var id: String? = null
    var title: String? = null
    var url: String? = null
}
