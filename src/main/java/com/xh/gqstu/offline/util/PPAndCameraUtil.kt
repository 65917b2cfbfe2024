package com.xh.gqstu.offline.util

import com.xh.photoplus.PPAction
import com.xh.photoplus.bean.PPActionData

/**
 * PhotoPlus edit actions of the app's two camera uses.
 */
object PPAndCameraUtil {

    /** Photographing paper questions: every edit action of the camera library. */
    val PP_FUN_LIST: List<PPActionData> by lazy {
        PPAction.values().map { PPActionData(it) }
    }

    /** A photo for an answer or experience note: rotate and clip. */
    val PP_PHOTO_FUN_LIST: List<PPActionData> by lazy {
        listOf(PPActionData(PPAction.PP_ROTATE_ACTION), PPActionData(PPAction.PP_CLIP_ACTION))
    }
}
