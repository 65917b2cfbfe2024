package com.xh.questiontype.factor

import android.util.SparseArray
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTResultEntity

object QTDoingFactor {
    const val RESULT_RIGHT = 1
    const val RESULT_WRONG = 2

    /**
     * Marks a multi-section question as a whole: [RESULT_RIGHT] when every section (one per standard
     * answer of [content], at least one per result) has a chosen option marked right, else [RESULT_WRONG].
     */
    @JvmStatic
    fun autoProofreadMultiSubSectionType(content: QTQuestionContent, results: SparseArray<QTResultEntity>?): Int {
        val resultCount = results?.size() ?: 0
        val sections = maxOf(content.answerFileList?.size ?: 0, resultCount)
        if (sections == 0 || resultCount < sections) return RESULT_WRONG
        for (i in 0 until resultCount) {
            val result = results!!.valueAt(i) ?: return RESULT_WRONG
            if (result.sectionIndex == -1 || result.sectionProofreadResult.toInt() != RESULT_RIGHT) return RESULT_WRONG
        }
        return RESULT_RIGHT
    }
}
