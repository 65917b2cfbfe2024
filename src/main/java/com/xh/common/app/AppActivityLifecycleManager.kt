package com.xh.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the app's live activities (from creation to destruction) so that screens can close
 * others, e.g. the camera and edit screens once questions are recorded. The Application calls
 * [register] once.
 */
class AppActivityLifecycleManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = CopyOnWriteArrayList<Activity>()
    private var registeredWith: Application? = null

    fun register(application: Application) {
        if (registeredWith === application) return
        registeredWith?.unregisterActivityLifecycleCallbacks(this)
        registeredWith = application
        application.registerActivityLifecycleCallbacks(this)
    }

    /** Finishes every live activity of exactly [cls]. */
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls && !it.isFinishing }.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = AppActivityLifecycleManager()

        @JvmStatic
        fun getInstance(): AppActivityLifecycleManager = instance
    }
}
