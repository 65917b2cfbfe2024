package com.xh.gqstu.host

import android.os.Looper
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Records a request's callback. Subclass it anonymously with the reply type (`object : Captured<X>() {}`), as the
 * app does with AbstractOnApiListener, so the HTTP layer can read the type.
 */
abstract class Captured<T> : AbstractOnApiListener<T>() {
    var data: T? = null
    var error: RequestFailBean? = null
    var calls = 0

    override fun onSuccess(data: T) {
        this.data = data
        calls++
    }

    override fun onError(bean: RequestFailBean) {
        error = bean
        calls++
    }

    /** Runs the main looper, where the layer delivers callbacks, until the callback came or [millis] passed. */
    fun await(millis: Long = 10_000): Captured<T> {
        val end = System.currentTimeMillis() + millis
        while (calls == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return this
    }

    fun ok(): T {
        await()
        assertTrue("no success: calls=$calls error=${error?.businessErrorMsg}", calls == 1 && error == null)
        return data as T
    }
}
