/*
 * Extends QuestionBean with the state a collected-question row needs: its database record, image
 * paths, selection flag and whether the detail view and answer may be opened.
 */
package com.xh.gqstu.collectedquestions.model.bean

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.CollectQuestion

open class CollectedQuestionBean : QuestionBean() {

    var collectQuestion: CollectQuestion? = null
    /**
     * Defaults to an empty string. The setter only stores the value inside trace calls.
     */
    var questionSource: String = ""
        set(value) {
            AppMethodBeat.i(5594)
            field = value
            AppMethodBeat.o(5594)
        }
    var bigBitmapPath: String? = null
    var questionBitmapPath: String? = null
    var isChecked: Boolean = false
    /**
     * Detail viewing is allowed by default. forbidCheckAnswerReason holds the text for a blocked
     * answer.
     */
    var isCheckDetailEnable: Boolean = true
    var forbidCheckAnswerReason: String? = null

}
