/*
 * Supplies this app's AppConfig overrides: a fixed build timestamp string, a non-debug build flag,
 * Tinker patching enabled with its restart and rollback on-screen-off options set, and APM
 * monitoring with WelcomeActivity as the splash screen.
 */
package com.xh.gqstu

import com.xh.common.app.AppConfig
import com.xh.xhcore.common.config.TinkerConfig
import com.xh.xhcore.common.matrix.APMConfig

class GqAppConfig : AppConfig() {

    override fun getBuildTimeMillisFormatted(): String =  "20251011/14:55:08.036"

    override fun isAppBuildTypeDebug(): Boolean =  false

    override fun getTinkerConfig(): TinkerConfig {
        return super.getTinkerConfig()
            .setTinkerEnable(true)
            .setPatchRestartOnScreenOff(true)
            .setPatchRollbackOnScreenOff(true)
    }

    override fun getAPMConfig(): APMConfig {
        return APMConfig()
            .setEnable(true)
            .setSplashActivities("com.xh.gqstu.main.ui.WelcomeActivity")
    }
}
