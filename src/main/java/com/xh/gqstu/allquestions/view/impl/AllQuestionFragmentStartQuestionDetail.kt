/*
 * Starts AllQuestionOnlineActivity from the fragment, passing a cache key for the detail data plus
 * the redo list, question list, current question id, subject and control data as intent extras.
 */
package com.xh.gqstu.allquestions.view.impl

import android.content.Intent

import com.xh.common.util.CacheHelper
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData

import java.io.Serializable

internal fun AllQuestionFragment.startQuestionDetailActivity(dataToBePassed: ArrayList<QuestionDetailData>, allQuestionList: List<CollectedQuestionBean>, curQuestionId: String) {
    val intent = Intent(activity, AllQuestionOnlineActivity::class.java)
    // The detail data is too large for the intent, so it is kept in memory under a generated key
    val generateKey = CacheHelper.getInstance().generateKey()
    CacheHelper.getInstance().addDataToMemory(generateKey, dataToBePassed)
    intent.putExtra("question_detail_show_data_key", generateKey)
    // The subject id is sent under two extra names, and both fall back to 0 when the presenter is
    // null.
    intent.putExtra("KEY_SUBJECT_ID", presenter?.subjectId ?: 0)
    // The cast to Serializable? makes putExtra use its Serializable overload.
    intent.putExtra("REANSWER_QUESTION_LIST", presenter.getReDoQuestionList(allQuestionList) as Serializable?)
    intent.putExtra("items", presenter?.allQuestionDto as Serializable?)
    intent.putExtra("curQuestionId", curQuestionId)
    intent.putExtra("subjectId", presenter?.subjectId ?: 0)
    intent.putExtra("controlData", presenter.controlData as Serializable?)
    startActivity(intent)
}
