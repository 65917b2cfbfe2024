package com.xh.common.app

import android.content.pm.PackageManager
import android.util.Log
import com.xh.common.networkapi.ApiSettings
import com.xh.xhcore.common.base.XhBaseApplication
import com.zalnerex.launcher.router.ZRouter

/**
 * The app's Application: loads the app module's [AppConfig] named in the manifest, tracks live
 * activities and starts the router.
 */
open class AppApplication : XhBaseApplication() {

    lateinit var appConfig: AppConfig
        private set

    override fun onCreate() {
        super.onCreate()
        ApiSettings.init(this)
        val meta = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        appConfig = Class.forName(meta.getString(AppConfig::class.java.name)!!)
            .getDeclaredConstructor().newInstance() as AppConfig
        Log.i(TAG, "build ${appConfig.getBuildTimeMillisFormatted()}")
        AppActivityLifecycleManager.getInstance().register(this)
        if (appConfig.isAppBuildTypeDebug()) {
            ZRouter.openDebug()
        }
        ZRouter.init(this, packageName)
    }

    companion object {
        private const val TAG = "AppApplication"

        /** The answer-input keyboard the student's config asks for; null until the config arrives. */
        @JvmStatic
        var keyboardType: Int? = null
    }
}
