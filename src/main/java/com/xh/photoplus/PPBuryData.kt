/*
 * Collects camera usage for one scene: single and multi shot counts add up across calls, while the
 * submit flag keeps only the last value. buryCamera logs and tracks the properties, then zeroes
 * everything so the next round starts fresh.
 */
package com.xh.photoplus

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.xh.photoplus.log.PPLog
import com.xh.photoplus.log.PPTag
import org.json.JSONObject

/** Camera usage counters of one capture flow, reported as event [PPConst.PP_CAMERA_BURY_NAME]. */
class PPBuryData(private val sceneDes: String) {

    private var singleShot = 0
    private var multiShot = 0
    private var submit = false

    fun addCameraSingleShot(count: Int) {
        singleShot += count
    }

    fun addCameraMultiShot(count: Int) {
        multiShot += count
    }

    fun addCameraSubmit(isSubmit: Boolean) {
        // Only the latest call counts; earlier values are overwritten.
        submit = isSubmit
    }

    /** Sends the counters and resets them. */
    fun buryCamera() {
        val props = JSONObject()
            .put("scene_des", sceneDes)
            .put("single_shot", singleShot)
            .put("multi_shot", multiShot)
            .put("is_submit", submit)
        PPLog.i(PPTag.TAG_LOG, "bury ${PPConst.PP_CAMERA_BURY_NAME}: $props")
        // runCatching keeps a tracking failure from skipping the reset below.
        runCatching { SensorsDataAPI.sharedInstance().track(PPConst.PP_CAMERA_BURY_NAME, props) }
        // Counters are reset after every send, so no count is reported twice.
        singleShot = 0
        multiShot = 0
        submit = false
    }
}
