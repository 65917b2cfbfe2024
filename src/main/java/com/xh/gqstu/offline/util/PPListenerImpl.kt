/*
 * Holds no state: each of the three PhotoPlus callbacks only logs its arguments under TAG, so a
 * subclass can override just the callbacks it needs and keep logging for the others.
 */
package com.xh.gqstu.offline.util

import com.xh.photoplus.PPListener
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * PhotoPlus listener whose handlers only log; callers override what they need.
 */
open class PPListenerImpl : PPListener {

    override fun onComplete(imgLocalPath: String?, extra: Any?) {
        LogUtils.d(TAG, "onComplete $imgLocalPath")
    }

    override fun onAlbumComplete(paths: List<String>, extra: Any?) {
        LogUtils.d(TAG, "onAlbumComplete $paths")
    }

    override fun onRecognizeCutComplete(cutList: List<String>, extra: Any?) {
        LogUtils.d(TAG, "onRecognizeCutComplete $cutList")
    }

    private companion object {
        const val TAG = "PPListenerImpl"
    }
}
