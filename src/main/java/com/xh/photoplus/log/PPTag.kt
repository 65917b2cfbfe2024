/*
 * Holds the log tag strings passed to PPLog, each built by adding a suffix to "[PP]::". Entries
 * declared const are fixed at compile time, while the var entries can be reassigned at runtime.
 */
package com.xh.photoplus.log

object PPTag {

    const val TAG = "[PP]::"

    var TAG_LOG = TAG + "Log"

    var TAG_CONTROL = TAG + "Control"

    /**
     * Computed once at initialization from TAG_CONTROL, so reassigning TAG_CONTROL later does not
     * change it.
     */
    var TAG_CONTROL_APP_STATE = TAG_CONTROL + "_app_state"

    var TAG_CONTROL_MODE = TAG_CONTROL + "_mode"

    var TAG_APP = TAG + "App"

    var TAG_HOME_APP = TAG + "Home_App"

    var TAG_LOGIN = TAG + "Login"

    const val TAG_HTTP = TAG + "Http"

    const val TAG_CRASH = TAG + "Crash"

    var TAG_THEME = TAG + "Theme"

    var TAG_NEGATIVE_SCREEN = TAG + "negative_screen"

    var TAG_SPRING_LABEL = TAG + "spring_label"

    var TAG_DOWNLOAD = TAG + "Download"

    var TAG_PUSH_MESSAGE = TAG + "PushMsg"

    const val TAG_ERROR = TAG + "Error"

    var TAG_ASSIST = TAG + "Assist"

    const val TAG_WARN = TAG + "Warn"

    const val TAG_RECOGNIZE_CUT = TAG + "Recognize_Cut"

}
