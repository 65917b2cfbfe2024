/*
 * Does the routing work. build copies the registered target and type onto a new Postcard. navigate
 * runs the interceptors, then builds an Intent and starts it from the given context, falling back
 * to the Application stored by init. getModel creates and caches one instance per implementation
 * class name.
 */
package com.zalnerex.launcher.router

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zalnerex.launcher.router.interceptor.IInterceptor
import com.zalnerex.launcher.router.proxy.ModelProxy

/**
 * The router's work behind [ZRouter]: routes from [RouteCenter], interceptors in order, model lookup.
 */
@Suppress("ClassName")
internal object _ZRouter {
    private const val TAG = "ZRouter"
    private var application: Application? = null
    private var debug = false
    private val modelInstances = HashMap<String, Any>()

    fun init(application: Application, rootPackageName: String): Boolean {
        this.application = application
        RouteCenter.init()
        if (debug) Log.d(TAG, "init $rootPackageName, ${RouteCenter.routes.size} routes")
        return true
    }

    fun registerInterceptor(interceptor: IInterceptor) = RouteCenter.registerInterceptor(interceptor)

    fun openDebug() {
        debug = true
    }

    fun debuggable() = debug

    fun build(path: String): Postcard = Postcard(path).apply {
        // An unknown path still yields a Postcard, but with no target, so navigate reports it as
        // lost.
        RouteCenter.routes[path]?.let {
            target = it.target
            type = it.type
        }
    }

    /**
     * The implementation registered for [key] (the default one for a null key), or a [ModelProxy] where
     * none is registered.
     */
    @Synchronized
    fun getModel(className: Class<*>, key: String?): Any? {
        // The lookup uses the interface's class name. If nothing is registered for that name, or
        // for the key, the call falls back to ModelProxy.
        val implName = RouteCenter.models[className.name]?.getInterfaceImpl(key)
            ?: return ModelProxy.getModel(className)
        // The instance is made with the no-argument constructor on the first request and shared
        // afterwards. @Synchronized stops two callers from creating it twice.
        return modelInstances.getOrPut(implName) { Class.forName(implName).getDeclaredConstructor().newInstance() }
    }

    fun navigate(context: Context?, postcard: Postcard, callback: NavigationCallback?): Any? {
        val ctx = context ?: application
        if (ctx == null || postcard.target == null) {
            if (debug) Log.w(TAG, "no route for ${postcard.path}")
            callback?.onLost(postcard)
            return null
        }
        // any stops at the first interceptor that returns true, so later interceptors never see
        // that postcard.
        if (RouteCenter.interceptors.any { it.intercept(ctx, postcard) }) {
            callback?.onInterrupt(postcard)
            return null
        }
        val intent = createIntent(ctx, postcard) ?: return null
        if (ctx is Activity) {
            // A requestCode of zero or more starts the activity for a result; a negative one
            // starts it plainly.
            if (postcard.requestCode >= 0) {
                ctx.startActivityForResult(intent, postcard.requestCode, postcard.options)
            } else {
                ctx.startActivity(intent, postcard.options)
            }
            if (postcard.finish) ctx.finish()
        } else {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent, postcard.options)
        }
        callback?.onArrival(postcard)
        return intent
    }

    fun createIntent(context: Context, postcard: Postcard): Intent? {
        val target = postcard.target ?: return null
        return Intent(context, target).apply {
            postcard.extras?.let { putExtras(it) }
            if (postcard.flags != -1) flags = postcard.flags
            postcard.action?.let { action = it }
        }
    }
}
