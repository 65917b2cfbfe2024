package com.xh.common.app

import com.xh.xhcore.common.config.TinkerConfig
import com.xh.xhcore.common.matrix.APMConfig

/**
 * Build facts and start-up settings that an app module gives its [AppApplication]. The app names its
 * subclass in the manifest's application meta-data `com.xh.common.app.AppConfig`.
 */
abstract class AppConfig {

    abstract fun getBuildTimeMillisFormatted(): String

    abstract fun isAppBuildTypeDebug(): Boolean

    open fun getTinkerConfig(): TinkerConfig = TinkerConfig()

    open fun getAPMConfig(): APMConfig = APMConfig()
}
