/*
 * Creates a dynamic proxy for an interface, where every call returns a new instance of the called
 * method's declared return type, built by reflection. The proxied method's arguments and body are
 * never used.
 */
package com.zalnerex.launcher.router.proxy

import com.tencent.matrix.trace.core.AppMethodBeat
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

//代理接口的每个方法都返回其返回类型的新实例
class ModelProxy : InvocationHandler {
    companion object {
        fun <T> getModel(className: Class<T>): T {
            AppMethodBeat.i(37011)
            val create = Proxy.newProxyInstance(className.classLoader, arrayOf<Class<*>>(className), ModelProxy()) as T
            AppMethodBeat.o(37011)
            return create
        }
    }


    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        AppMethodBeat.i(37019)
        if (method != null) {
            method.setAccessible(true)
            // The return type must be a concrete class with an accessible no-argument constructor;
            // otherwise forName or newInstance throws instead of returning. A null method yields
            // null.
            val clazz = Class.forName(method.returnType.name)
            val instance = clazz.newInstance()
            AppMethodBeat.o(37019)
            return instance
        } else {
            AppMethodBeat.o(37019)
            return null
        }
    }
}
