/*
 * Kinds of route target; ACTIVITY is the only one.
 */
package com.zalnerex.launcher.router

enum class RouteType {
    ACTIVITY
}
