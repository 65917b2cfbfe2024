/*
 * Public entry point that forwards every call to _ZRouter; navigate and createIntent are internal
 * and reached through Postcard.
 */
package com.zalnerex.launcher.router

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zalnerex.launcher.router.interceptor.IInterceptor

object ZRouter {

    private var hasInit = false

    @JvmStatic
    fun init(application: Application, rootPackageName: String){
        if (!hasInit) {
            // hasInit becomes true only when _ZRouter.init returns true, so a failed init is
            // attempted again on the next call.
            hasInit = _ZRouter.init(application, rootPackageName)
        }
    }

    fun registerInterceptor(interceptor: IInterceptor): ZRouter{
        _ZRouter.registerInterceptor(interceptor)
        // Returns the router so that several registrations can be chained.
        return this
    }

    @JvmStatic
    fun openDebug(){
        _ZRouter.openDebug()
    }

    @JvmStatic
    fun debuggable() = _ZRouter.debuggable()

    @JvmStatic
    fun build(clazz: Class<*>, bundle: Bundle? = null): Postcard = _ZRouter.build("").apply {
        target = clazz
        extras = bundle
        type = RouteType.ACTIVITY
    }

    @JvmStatic
    fun build(path: String): Postcard = _ZRouter.build(path)

    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <T> getModel(className: Class<T>, key: String? = null): T = _ZRouter.getModel(className, key) as T

    /**
     * 仅供postcard调用
     */
    internal fun navigate(context: Context? = null, postcard: Postcard, callback: NavigationCallback? = null): Any? {
        return _ZRouter.navigate(context, postcard, callback)
    }

    /**
     * 仅供postcard调用
     */
    internal fun createIntent(context: Context, postcard: Postcard): Intent? {
        return _ZRouter.createIntent(context, postcard)
    }
}
