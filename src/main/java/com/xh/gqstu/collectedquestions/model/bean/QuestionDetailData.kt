/*
 * realIndex and subjectId sit outside the constructor, so equals, hashCode and copy ignore them.
 */
package com.xh.gqstu.collectedquestions.model.bean

import java.io.Serializable

data class QuestionDetailData(val questionId: String, val hasMicroLecture: Boolean, val closeAnswer: Boolean, val lastRepeatLearnTime: Long) : Serializable {

    var realIndex = 0
    var subjectId = 0

}
