package com.xh.gqstu.main.view.condition

/** What a filter drawer (selector) reports to its screen. */
abstract class SelectionsCallback<T> {
    abstract fun onLoading(isLoading: Boolean)

    /** The confirmed selection, just before [onFinish]. */
    abstract fun onSaveBeforeFinish(selectionsBean: T)

    abstract fun onFinish(selectionsBean: T)

    abstract fun onCancel()
}
