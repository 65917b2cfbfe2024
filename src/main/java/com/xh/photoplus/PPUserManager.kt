package com.xh.photoplus

import android.content.pm.ApplicationInfo

object PPUserManager {

    /** True for debuggable (non-production) builds of the host app. */
    val isNotProduction: Boolean
        get() = (PhotoPlus.sApplication.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
