package com.zalnerex.launcher.router

/**
 * Where the route and model registrations that modules generate at build time are loaded. This app
 * generates none: its routes and models are put straight into [RouteCenter]'s maps.
 */
object ServiceLoader {

    fun init() {
    }
}
