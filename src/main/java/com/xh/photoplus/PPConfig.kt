/*
 * Holds the settings a caller passes to the photo component: which edit actions to offer, camera
 * and album options, a result listener and reporting data. Missing values fall back at read time.
 * cameraDir keeps the custom directory unless it is null or empty, and albumSelectNum swaps a
 * non-positive count for the default.
 */
package com.xh.photoplus

import com.xh.photoplus.PPConst.PP_ALBUM_DEF_SELECT_NUM
import com.xh.photoplus.PPConst.SCENE_DES
import com.xh.photoplus.bean.PPActionData
import com.xh.photoplus.util.PPFileUtils

data class PPConfig(
    val actions: List<PPActionData>,
    // 图片缓存的外部目录
    val imgParentCacheDir: String? = null,
    // 是否使用CameraX拍照
    val isUseCameraX: Boolean = false,
    // 隐藏拍照多选
    val isHideCameraMulti: Boolean = false,
    // 隐藏曝光度
    val isHideCameraExposure: Boolean = false,
    // 扩展字段
    val extra: Any? = null,
    // 完成按钮文字
    val completeTvText: String? = null,
    // 相册选择数量, 默认5
    val albumSelectNum: Int = PP_ALBUM_DEF_SELECT_NUM,
    val listener: PPListener? = null,
    val sceneDes: String = SCENE_DES,
    val ppBuryData: PPBuryData = PPBuryData(sceneDes)
) {
    companion object {
        val DEF_ACTIONS by lazy {
            arrayListOf(1, 2)
        }

        /**
         * Built on first access; after that, every read returns the same list instance.
         */
        val DEF_ACTIONS_DATA by lazy {
            arrayListOf(
                PPActionData(PPAction.PP_ROTATE_ACTION),
                PPActionData(
                    PPAction.PP_CLIP_ACTION
                )
            )
        }

        val ALL_ACTIONS by lazy {
            arrayListOf(
                1, 2, 4,
                8, 16, 32
            )
        }
    }

    fun getActionData(action: PPAction): PPActionData? {
        // Returns null when no entry matches, and only the first match when several share the same
        // action.
        return actions.firstOrNull {
            it.action == action
        }
    }

    // 拍照保存路径
    fun cameraDir(): String {
        return if (imgParentCacheDir.isNullOrEmpty()) {
            if (isUseCameraX) PPFileUtils.cameraXPictureDir
            else PPFileUtils.cameraPictureDir
        } else {
            imgParentCacheDir
        }
    }

    fun albumSelectNum(): Int {
        // For example, 0 or -3 gives 5, while 8 stays 8.
        return if (albumSelectNum <= 0) PP_ALBUM_DEF_SELECT_NUM else albumSelectNum
    }
}
