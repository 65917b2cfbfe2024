/*
 * Loads the home screen's data: the student profile, the subjects' statistics, today's review
 * figures, the photo-search switch, subject access checks and the sincerity degree. getHomeData
 * can fetch the profile first, storing it in the local user table and in userInfo. It then chains
 * into requestStatistics, which saves each non-null statistics reply as JSON in MMKV, so
 * statisticsCache can serve it on a later start. The review and search requests go out only when
 * UserManager holds a signed-in student.
 */
package com.xh.gqstu.main.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectSubjectCheckResponse
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.gqstu.main.bean.ReviewStatisitcBean
import com.xh.xhcore.common.util.JsonUtil

/** Data of the home screen. Without a signed-in student no request is sent. */
class HomeModel {

    /** The stored student; refreshed by [getHomeData] with getUserInfo. */
    var userInfo: UserInfoBean? = UserInfoHelper.getUserInfo()
        /**
         * Only this class replaces userInfo, and only with a non-null profile from getUserInfo.
         */
        private set

    /** The last statistics received (kept across starts). */
    val statisticsCache: StudentStatisticsResponse?
        get() = JsonUtil.parseObject(MmkvUtils.getValueByKey(KEY_STATISTICS), StudentStatisticsResponse::class.java)

    /** The subjects' statistics, after refreshing the student's profile when [getUserInfo]. */
    fun getHomeData(getUserInfo: Boolean, listener: AbstractOnApiListener<StudentStatisticsResponse>) {
        // Without a profile refresh, the statistics request goes out at once.
        if (!getUserInfo) {
            requestStatistics(listener)
            return
        }
        NetworkApiFactoryImpl.getInstance().commonApi.getUserInfo(object : AbstractOnApiListener<UserInfoBean>() {
            override fun onSuccess(data: UserInfoBean?) {
                // A null profile keeps the stored one. Both the success and error paths go on to
                // requestStatistics, so the listener always gets its answer from the statistics
                // call.
                if (data != null) {
                    UserInfoHelper.insertOrUpdate(data)
                    userInfo = data
                }
                requestStatistics(listener)
            }

            override fun onError(bean: RequestFailBean?) {
                // The statistics still load; the header keeps the stored profile.
                requestStatistics(listener)
            }
        })
    }

    private fun requestStatistics(listener: AbstractOnApiListener<StudentStatisticsResponse>) {
        HomeApiImpl.getHomeApi().getHomeStatistic(object : AbstractOnApiListener<StudentStatisticsResponse>() {
            override fun onSuccess(data: StudentStatisticsResponse?) {
                if (data != null) {
                    // Only non-null replies overwrite the cache. A null reply leaves the previous
                    // statistics for statisticsCache while the listener still receives null.
                    MmkvUtils.updateValueByKey(KEY_STATISTICS, JsonUtil.toJsonString(data))
                }
                listener.onSuccess(data)
            }

            override fun onError(bean: RequestFailBean?) {
                listener.onError(bean)
            }
        })
    }

    fun getReviewData(listener: AbstractOnApiListener<ReviewStatisitcBean>) {
        // With no signed-in student this returns silently and the listener is never called, so a
        // caller waiting for success or error gets neither.
        val userId = userId() ?: return
        HomeApiImpl.getHomeApi().getRequest(CODE, String.format(NetworkConstant.URL_REVIEW_STATISTICS, userId), null, listener)
    }

    /** Whether photo search is open to the student (systemVipEnable). */
    fun getSearchControl(listener: AbstractOnApiListener<Boolean>) {
        val userId = userId() ?: return
        HomeApiImpl.getHomeApi().getRequest(CODE, String.format(NetworkConstant.URL_SEARCH_QUESTION_CONTROL, userId), null, listener)
    }

    /** Whether the subject's book may be opened (canIn). */
    fun subjectCheck(subjectId: Int, listener: AbstractOnApiListener<CollectSubjectCheckResponse>) {
        HomeApiImpl.getHomeApi().subjectCheck(subjectId, listener)
    }

    /** The student's current sincerity degree. */
    fun getUserDegree(listener: AbstractOnApiListener<Int>) {
        // The degree arrives as text. " 85 " trims to 85 and is passed on as an Int, while null,
        // empty or non-numeric text such as "abc" is reported through failed with code -1.
        HomeApiImpl.getHomeApi().getUserDegree(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                val degree = data?.trim()?.toIntOrNull()
                if (degree == null) {
                    listener.failed(-1, "诚拍分数据异常")
                } else {
                    listener.onSuccess(degree)
                }
            }

            override fun onError(bean: RequestFailBean?) {
                listener.onError(bean)
            }
        })
    }

    /**
     * Null when UserManager reports no student; callers read null as "send nothing".
     */
    private fun userId(): String? = UserManager.getInstance().let { if (it.isNotEmpty) it.userId else null }

    private companion object {
        const val CODE = "SA101018"
        const val KEY_STATISTICS = "KEY_HOME_STATISTICS"
    }
}
