package com.xh.photoplus

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.offline.ui.OfflineRecognizeActivity
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.photoplus.bean.PPActionData
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import com.xh.photoplus.log.PPLog
import com.xh.photoplus.log.PPTag
import java.io.File

object PhotoPlus {

    @JvmStatic
    lateinit var sApplication: Application

    private var ppConfig: PPConfig? = null

    /** Open screens of the current capture flow, finished together when a result is delivered. */
    internal val flowActivities = mutableListOf<Activity>()

    internal fun attach(context: Context) {
        if (!::sApplication.isInitialized) {
            sApplication = context.applicationContext as Application
        }
    }

    @JvmStatic
    fun initPPConfig(config: PPConfig) {
        ppConfig = config
    }

    @JvmStatic
    fun ppConfig(): PPConfig? = ppConfig

    @JvmStatic
    fun releaseConfig() {
        ppConfig = null
    }

    @JvmStatic
    fun openCamera(context: Context, config: PPConfig) {
        attach(context)
        initPPConfig(config)
        if (!config.isUseCameraX) {
            // The legacy (non-CameraX) camera screen is not part of this library build.
            PPLog.i(PPTag.TAG_CONTROL, "openCamera: legacy camera unavailable, using CameraX")
        }
        PPCameraXActivity.open(context)
    }

    /** Single photo, clip only, then [PPListener.onComplete]. */
    @JvmStatic
    @JvmOverloads
    fun openCameraOnlyClip(context: Context, listener: PPListener, source: String = PPConst.SCENE_DES) {
        openCamera(
            context, PPConfig(
                arrayListOf(PPActionData(PPAction.PP_CLIP_ACTION)),
                isUseCameraX = true,
                isHideCameraMulti = true,
                listener = listener,
                sceneDes = source
            )
        )
    }

    /**
     * Ends the flow: closes its screens, releases the config and hands the image to the listener. A
     * photographed paper question goes to the question-region recogniser instead, when the student may use it.
     */
    internal fun complete(imgLocalPath: String) {
        val config = ppConfig
        releaseConfig()
        val recognize = config?.actions === PPAndCameraUtil.PP_FUN_LIST && MmkvUtils.getOfflineRecognizePermission()
        if (recognize) {
            flowActivities.last().startActivity(Intent(sApplication, OfflineRecognizeActivity::class.java)
                .putExtra("IMAGE_SOURCE", Uri.fromFile(File(imgLocalPath))))
        }
        flowActivities.toList().forEach { it.finish() }
        if (!recognize) config?.listener?.onComplete(imgLocalPath, config.extra)
    }
}
