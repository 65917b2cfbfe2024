/*
 * Sends the three export requests for the signed-in user under one shared request code. Each goes
 * to an endpoint whose URL template is filled with the user's id.
 */
package com.xh.gqstu.exported

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.request.SendMailRequest
import com.xh.gqstu.exported.bean.ExportRecord

/** Export requests: make an export file of questions, list the exports, mail one. */
object ExportModel : BaseBrushApiImpl() {
    /** At most this many questions go into one export. */
    const val MAX_QUESTIONS = 300
    private const val CODE = "SA101018"

    /**
     * String.format puts the current user id into the template's placeholder.
     */
    private fun url(template: String) = String.format(template, UserManager.getInstance().userId)

    fun export(bean: ExportInfoBean, listener: AbstractOnApiListener<ExportRecord>) {
        // When checkUserNotEmpty is false, no request is sent and the listener is never called
        // from here.
        if (checkUserNotEmpty()) postRequest(CODE, url(NetworkConstant.URL_EXPORT_USER), bean, listener)
    }

    fun getExportList(listener: AbstractOnApiListener<List<ExportRecord>>) {
        if (checkUserNotEmpty()) getRequest(CODE, url(NetworkConstant.URL_EXPORT_LIST), null, listener)
    }

    fun sendMail(exportId: String, mail: String, listener: AbstractOnApiListener<String>) {
        if (checkUserNotEmpty()) postRequest(CODE, url(NetworkConstant.URL_SEND_MAIL), SendMailRequest(exportId, mail), listener)
    }
}
