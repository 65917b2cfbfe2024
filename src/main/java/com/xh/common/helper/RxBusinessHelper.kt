package com.xh.common.helper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxBusinessHelper {
    /** Runs [block] on an IO thread. */
    @JvmStatic
    fun runIo(block: () -> Unit) {
        Schedulers.io().scheduleDirect(block)
    }

    /** Runs [block] on the main thread. */
    @JvmStatic
    fun runMain(block: () -> Unit) {
        AndroidSchedulers.mainThread().scheduleDirect(block)
    }
}
