package com.xh.common.base1

import io.reactivex.Single
import io.reactivex.functions.Consumer

/** Rx requests tied to a view: results arrive on the main thread, and none after the view is detached. */
interface IBaseRxPresenter {
    fun setView(view: Any?)

    /** Drops the view and cancels the requests still running. */
    fun detachView()

    /** Runs single with the view's loading shown; errors go to [withError]. */
    fun <T> autoRequest(single: Single<T>, onSuccess: (T) -> Unit)

    fun <T> autoRequestNoLoading(single: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit)

    /** The default error handling: tells the user what went wrong. */
    fun withError(): Consumer<Throwable>
}
