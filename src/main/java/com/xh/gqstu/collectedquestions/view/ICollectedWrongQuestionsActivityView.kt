package com.xh.gqstu.collectedquestions.view

import com.xh.android.base.BaseView

/** The subject wrong-question book shell: local question counts and the photo entry. */
interface ICollectedWrongQuestionsActivityView : BaseView {
    fun getOnlineQuestionCount(): Int

    fun getOfflineQuestionCount(): Int

    fun toTakePhoto()
}
