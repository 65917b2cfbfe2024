/*
 * Holds mutable fields with defaults: empty strings, zero ints, false flags, and null for the
 * written score and its text, so a new instance has every non-null field already set.
 */
package com.xh.gqstu.questiondetail.bean

class EmptyData {

    var studentWorkId: String = ""
    var topicId: String = ""
    var stuDoing: String = ""
    var stuRevise: String = ""
    var tchCorrect: String = ""
    var tchRevise: String = ""
    var area: Int = 0
    var num: Int = 0
    var studentProof: Int = 0
    var teacherProof: Int = 0
    var writeScore: Double? = null
    var writeScoreText: String? = null
    var existDoing: Boolean = false
    var existRevise: Boolean = false
    var showImage: Boolean = false
}
