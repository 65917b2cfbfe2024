/*
 * Mutable request filters: nullable scalars default to -1, empty strings or 0, and list filters
 * are non-null and start empty.
 */
package com.xh.gqstu.allquestions.model.bean

/**
 * Desc 请求参数
 */
class AllQuestionReqBean {

    var subjectId: Int? = -1


    var catalogId: String? = ""

    var categoryId: String? = ""
    var appFrom: Int? = 0


    var startTime: Long? = 0L
    var endTime: Long? = 0L

    /**
     * The setter only assigns the field, so the bean keeps the caller's list instance rather than
     * a copy.
     */
    var masteryId: MutableList<Int> = mutableListOf()
        set(value) {
            field = value
        }


    var questionType: MutableList<Int> = mutableListOf()
        set(value) {
            field = value
        }


    var tagList: MutableList<Int> = mutableListOf()
        set(value) {
            field = value
        }

    var wrongLabelIdList: MutableList<String> = mutableListOf()
}
