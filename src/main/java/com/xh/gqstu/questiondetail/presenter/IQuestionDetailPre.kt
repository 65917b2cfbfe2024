/*
 * Declares the presenter contract for the question detail screen: loading and uploading data,
 * starting the redo-answer flow, and checking per position whether a question is a KeTang one.
 */
package com.xh.gqstu.questiondetail.presenter

import android.app.Activity
import com.xh.xhcore.common.base.IBasePresenter

interface IQuestionDetailPre : IBasePresenter {
    fun loadData()
    fun uploadData()
    /**
     * isReview defaults to false.
     */
    fun startAnswerQuestionActivity(activity : Activity, currQuestonId : String?, isReview : Boolean = false)
    fun isCurrentKeTang(position : Int) : Boolean
}
