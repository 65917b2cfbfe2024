/*
 * Holds the parsed content of one exam question as nullable properties, each null when the reply
 * omits it.
 */
package com.xh.common.networkapi.response

import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.questiontype.bean.QTQuestionAnswer

/** Content of one exam question. */
class JudgeQuestion {
    var questionId: String? = null
    var parentQuestionId: String? = null
    var stemContent: String? = null
    /**
     * Types and index are Int?, so a missing value is null, not 0.
     */
    var stemContentType: Int? = null
    var explainContent: String? = null
    var explainContentType: Int? = null
    var questionSystemType: Int? = null
    var questionUserType: Int? = null
    var questionIndex: Int? = null
    var answerFiles: List<QTQuestionAnswer>? = null
    var fileListeningUrl: String? = null
    var nodes: List<StudentTagBean>? = null
}
