/*
 * Two requests about appeals for the signed-in user: one fetches this month's remaining count, and
 * the other posts a question id as an appeal. Both build their URL by formatting the user id into
 * a template. When checkUserNotEmpty fails, they return without calling the listener.
 */
package com.xh.gqstu.offline.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import java.util.Locale

/**
 * Appeals against the review of a photographed question (a few a month).
 */
object AppealModel : BaseBrushApiImpl() {

    /** This month's remaining appeals. */
    fun getRemainingAppealCount(listener: AbstractOnApiListener<Int>) {
        if (!checkUserNotEmpty()) return
        val url = String.format(Locale.getDefault(), NetworkConstant.URL_GET_APPEAL_COUNT, UserManager.getInstance().userId)
        getRequest("SA101018", url, null, listener)
    }

    fun submitAppeal(questionId: String, listener: AbstractOnApiListener<String>) {
        if (!checkUserNotEmpty()) return
        val url = String.format(Locale.getDefault(), NetworkConstant.URL_APPEAL_SUBMIT, UserManager.getInstance().userId)
        // The body holds a single questionId field.
        postRequest("SA101018", url, mapOf("questionId" to questionId), listener)
    }
}
