package com.zalnerex.launcher.router

/**
 * Told how a [Postcard.navigate] ends: no route for the path, stopped by an interceptor, or started.
 */
interface NavigationCallback {
    fun onLost(postcard: Postcard) {}

    fun onInterrupt(postcard: Postcard) {}

    fun onArrival(postcard: Postcard) {}
}
