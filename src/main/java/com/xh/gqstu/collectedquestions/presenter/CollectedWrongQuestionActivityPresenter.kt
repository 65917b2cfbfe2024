/*
 * Asks the server for the student's sincerity degree. If the value changed, it stores the new
 * degree in the local user info and posts an offline-question event. The view then opens the
 * camera. A failed request goes to the view's error handling instead, so the camera does not open.
 */
package com.xh.gqstu.collectedquestions.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsActivityView
import org.greenrobot.eventbus.EventBus

class CollectedWrongQuestionActivityPresenter : BasePresenter<ICollectedWrongQuestionsActivityView>() {

    /**
     * Refreshes the student's sincerity degree before a photo is taken; a changed degree is stored
     * and announced. The camera opens only once the degree is known.
     */
    fun getUserDegree() {
        HomeApiImpl.getHomeApi().getUserDegree(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // The degree arrives as text. A blank or non-numeric reply, or no stored user,
                // leaves the stored degree as it is, yet the camera still opens.
                val degree = data?.trim()?.toIntOrNull()
                val userInfo = UserInfoHelper.getUserInfo()
                if (degree != null && userInfo != null && degree != userInfo.sincerityDegree) {
                    userInfo.sincerityDegree = degree
                    UserInfoHelper.insertOrUpdate(userInfo)
                    EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
                }
                mView?.toTakePhoto()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }
        })
    }
}
