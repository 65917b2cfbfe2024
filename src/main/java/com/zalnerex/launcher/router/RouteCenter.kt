/*
 * Holds shared registries: routes by path, model metadata by name, and interceptors in the order
 * they are registered.
 */
package com.zalnerex.launcher.router

import com.zalnerex.launcher.router.interceptor.IInterceptor

object RouteCenter {

    @JvmField
    val routes = HashMap<String, RouteMeta>()
    @JvmField
    val models = HashMap<String, ModelMeta>()
    @JvmField
    val interceptors = ArrayList<IInterceptor>()

    /**
     * 初始化ServiceLoader
     */
    fun init(){
        ServiceLoader.init()
    }

    fun registerInterceptor(interceptor: IInterceptor) {
        interceptors.add(interceptor)
    }

}
