/*
 * Fetches the note analysis list for one exam as a Single<NodeAnalyzeResponse>. When no user is
 * logged in, it returns an error right away. Otherwise it sends a GET request to a path that
 * contains userId, with the exam id in the request's data map.
 */
package com.xh.gqstu.classpractice.model

import com.google.gson.reflect.TypeToken
import com.xh.common.exception.UserEmptyException
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.response.NodeAnalyzeResponse
import com.xh.common.networkapi.rx.BaseBrushRxApiImpl
import com.xh.common.networkapi.rx.HTTPRequest
import com.xh.common.networkapi.rx.RxNetHelper
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract

import io.reactivex.Single

class WeakKnowledgePointsModel : BaseBrushRxApiImpl(), WeakKnowledgePointsContract.Model {

    /**
     * @param examId String
     * @return Single<NodeAnalyzeResponse>
     */
    override fun getList(examId: String): Single<NodeAnalyzeResponse> {
        // The user check comes first, so when it fails no request is built and the caller gets a
        // UserEmptyException through the Single's error path.
        return if (UserManager.getInstance().isEmpty) {
            Single.error(UserEmptyException())
        } else {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can
            // parse the response into NodeAnalyzeResponse.
            RxNetHelper.convertRxRequest(
                HTTPRequest
                    .sendGet("/api/v1/train/users/$userId/note/list")
                    .setData(
                        mapOf(
                            "examId" to examId
                        )
                    )
                    .create(), object : TypeToken<NodeAnalyzeResponse>() {}.type
            )
        }
    }
}
