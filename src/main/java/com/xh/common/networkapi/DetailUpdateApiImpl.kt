package com.xh.common.networkapi

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.StuModifyRequestBean
import com.xh.common.networkapi.request.UpdateModifyBean

/** Uploads of a question's annotation files and the per-question annotation/tag update. */
class DetailUpdateApiImpl : BaseBrushApiImpl() {

    /** Uploads the files; onSuccess gets each given path mapped to its URL. */
    fun uploadAnnotationFiles(paths: List<String>, listener: AbstractOnApiListener<Map<String, String>>) {
        ApiClient.deliverInBackground({ ApiClient.uploadAll(paths) }, listener)
    }

    /** The reply is the JSON text of UploadUpdateBackBean. Nothing is sent with no student signed in. */
    fun updateStuModify(beans: List<UpdateModifyBean>, listener: AbstractOnApiListener<String>) {
        val user = UserManager.getInstance()
        if (user.isNotEmpty) {
            postRequest("SA101018", URL_STU_MODIFY.format(user.userId), StuModifyRequestBean(beans), listener)
        }
    }

    companion object {
        const val URL_STU_MODIFY = "/api/v1/collect/student/%s/question/modify"
    }
}
