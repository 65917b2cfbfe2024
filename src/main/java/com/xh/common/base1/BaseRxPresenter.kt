package com.xh.common.base1

/** Rx presenter whose view (set through setView) is [mView]. */
open class BaseRxPresenter<V> : RxPresenterImpl() {
    @Suppress("UNCHECKED_CAST")
    val mView: V?
        get() = attachedView as V?
}
