/*
 * Builds the points record requests, putting the student's id into each URL path. The list is
 * fetched a page at a time by pageIndex with PAGE_SIZE records per page, and the detail is looked
 * up by record id. Both methods return without calling the listener when no student is signed in.
 */
package com.xh.gqstu.main.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.common.networkapi.response.RecordListResponese

/** The student's points ("积分") records. Without a signed-in student no request is sent. */
class RecordMode {

    fun getRecordList(pageIndex: Int, listener: AbstractOnApiListener<RecordListResponese>) {
        val userId = userId() ?: return
        // Both paging values go out as strings, so page 2 is sent as pageIndex "2" with pageSize
        // "20".
        val params = hashMapOf("pageIndex" to pageIndex.toString(), "pageSize" to PAGE_SIZE.toString())
        HomeApiImpl.getHomeApi().getRequest(CODE, String.format(URL_RECORD_LIST, userId), params, listener)
    }

    fun getRecordDetail(id: String, listener: AbstractOnApiListener<IntegralDetail>) {
        val userId = userId() ?: return
        HomeApiImpl.getHomeApi().getRequest(CODE, String.format(URL_RECORD_DETAIL, userId), hashMapOf("id" to id), listener)
    }

    private fun userId(): String? = UserManager.getInstance().let { if (it.isNotEmpty) it.userId else null }

    private companion object {
        const val CODE = "SA101018"
        const val PAGE_SIZE = 20
        const val URL_RECORD_LIST = "/api/v1/integral/users/%s/record/list"
        const val URL_RECORD_DETAIL = "/api/v1/integral/users/%s/record/detail"
    }
}
