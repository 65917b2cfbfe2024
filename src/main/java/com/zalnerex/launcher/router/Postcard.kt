/*
 * Describes one navigation request: a route path plus extras, intent flags, launch options, a
 * finish flag, a request code and an action. navigate and createIntent pass the postcard itself to
 * ZRouter, which does the work.
 */
package com.zalnerex.launcher.router

import android.content.Context
import android.content.Intent
import android.os.Bundle

class Postcard(path: String) : RouteMeta() {
    //额外数据
    var extras: Bundle? = null

    /**
     * 跳转控制标志，IntentFlags
     */
    var flags: Int = -1
    //启动选项
    var options: Bundle? = null
    //跳转后是否finish
    var finish: Boolean = false
    //用于startActivityForResult
    var requestCode: Int = -1
    //动作
    var action: String? = null

    init {
        setPath(path)
    }

    @JvmOverloads
    fun navigate(context: Context? = null, requestCode: Int = this.requestCode, callback: NavigationCallback? = null) {
        // The argument defaults to the stored value, so calling without one keeps the previous
        // request code.
        this.requestCode = requestCode
        ZRouter.navigate(context, this, callback)
    }

    fun createIntent(context: Context): Intent? = ZRouter.createIntent(context, this)

}
