package com.xh.common.networkapi.response

/**
 * The reply envelope of every backend call: {"code": 200, "msg": "...", "data": ...}.
 * Only [CODE_OK] counts as success; any other code is a failure carrying msg.
 */
class ResponseBean<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null
) {
    fun isOk(): Boolean = code == CODE_OK

    companion object {
        const val CODE_OK = 200
    }
}
