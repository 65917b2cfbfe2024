package com.xh.common.networkapi.rx

import com.xh.common.manager.UserManager

/** Base of the Rx-style models: requests go through HTTPRequest and RxNetHelper. */
open class BaseBrushRxApiImpl {
    /** The signed-in student's id for request paths ("" when nobody is signed in). */
    val userId: String
        get() = UserManager.getInstance().userId
}
