/*
 * Asks the server to recognize an uploaded question image for the current user and returns the
 * parsed response. When no user is present, it returns a locally built response with code -1.
 */
package com.xh.gqstu.offline.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.response.ResponseBean
import com.xh.gqstu.offline.bean.RecognizeServerBean
import java.util.Locale

/**
 * 识别题干模型
 */
class OfflineRecognizeModel : BaseBrushApiImpl() {

    /**
     * 请求识别接口,获取识别状态
     */
    fun requestRecognize(uploadUrl: String): ResponseBean<RecognizeServerBean> {
        if (checkUserNotEmpty()) {
            val userId = UserManager.getInstance().userId
            val url = String.format(Locale.getDefault(), URL_RECOGNIZE, userId)
            // Sends a PATCH whose body has a single "url" field holding the uploaded image
            // address.
            return requestSync(
                "PATCH", "SA101018",
                url, null, mapOf("url" to uploadUrl), RecognizeServerBean::class.java
            )
        }
        return ResponseBean(code = -1, msg = "用户为空")
    }

    companion object {

        /**
         * The %s placeholder takes the user id.
         */
        val URL_RECOGNIZE = "/api/v1/collect/student/%s/offline/question/recognize"
    }
}
