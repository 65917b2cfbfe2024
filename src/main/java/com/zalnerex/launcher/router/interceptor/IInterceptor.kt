package com.zalnerex.launcher.router.interceptor

import android.content.Context
import com.zalnerex.launcher.router.Postcard

/**
 * Sees each navigation before it starts, in registration order; it may change the postcard.
 */
interface IInterceptor {
    /** Returns true to stop the navigation. */
    fun intercept(context: Context?, postcard: Postcard): Boolean
}
