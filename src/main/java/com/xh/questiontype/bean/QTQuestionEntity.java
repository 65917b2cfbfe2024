/*
 * Keeps a question's content and the student's results side by side; setters store the references
 * as given, so either may be null until set.
 */
package com.xh.questiontype.bean;

import android.util.SparseArray;

/** A question's content together with the student's results, keyed by answer index. */
public class QTQuestionEntity {
    private QTQuestionContent questionContent;
    /**
     * Keys are answer indexes; valueAt walks the entries in ascending key order.
     */
    private SparseArray<QTResultEntity> resultDataSparse;

    public QTQuestionContent getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(QTQuestionContent questionContent) {
        this.questionContent = questionContent;
    }

    public SparseArray<QTResultEntity> getResultDataSparse() {
        return resultDataSparse;
    }

    public void setResultDataSparse(SparseArray<QTResultEntity> resultDataSparse) {
        this.resultDataSparse = resultDataSparse;
    }
}
