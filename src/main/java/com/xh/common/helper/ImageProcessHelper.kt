package com.xh.common.helper

import com.xh.common.helper.RxBusinessHelper.runMain

/**
 * Checks whether the enhance (rectify) and handwriting-erase image processing can be used before
 * the recognise screen switches them on. Both run on the device here (the camera library's
 * local enhancer and stroke wiper), so they are always available; the answer comes on the main
 * thread, as the screen updates its views from it.
 */
class ImageProcessHelper {
    fun checkRectify(callback: (success: Boolean, msg: String?) -> Unit) {
        runMain { callback(true, null) }
    }

    fun checkErase(callback: (success: Boolean, msg: String?) -> Unit) {
        runMain { callback(true, null) }
    }
}
