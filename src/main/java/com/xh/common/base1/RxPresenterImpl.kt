/*
 * Runs Rx Single requests on the io scheduler, delivers their results on the main thread, and
 * keeps every subscription in one CompositeDisposable so that detachView cancels them all. The
 * view is untyped: loading goes to it only when it is a BaseView or IBaseView, and toasts go to
 * ToastUtils when it is not a BaseView.
 */
package com.xh.common.base1

import com.xh.android.base.BaseView
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.NetworkException
import com.xh.xhcore.common.base.IBaseView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

open class RxPresenterImpl : IBaseRxPresenter {
    protected var attachedView: Any? = null
    private val disposables = CompositeDisposable()

    override fun setView(view: Any?) {
        attachedView = view
    }

    override fun detachView() {
        // clear, unlike dispose, leaves the container usable, so requests made after a later
        // setView are still tracked.
        disposables.clear()
        attachedView = null
    }

    override fun <T> autoRequest(single: Single<T>, onSuccess: (T) -> Unit) {
        showLoading(true)
        // doFinally also runs when detachView disposes the request, and detachView clears before
        // nulling attachedView, so the loading is still hidden on the view.
        disposables.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { showLoading(false) }
            .subscribe({ onSuccess(it) }, withError()))
    }

    override fun <T> autoRequestNoLoading(single: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) }))
    }

    /**
     * A NetworkException is turned into text by Utils.getHttpFailedMsg; any other error shows its
     * own message, or the fixed fallback when it has none.
     */
    override fun withError(): Consumer<Throwable> = Consumer { e ->
        val msg = if (e is NetworkException) Utils.getHttpFailedMsg(e.requestFailBean) else e.message ?: "请求失败"
        val v = attachedView
        if (v is BaseView) v.showToast(msg) else ToastUtils.showShort(msg)
    }

    private fun showLoading(show: Boolean) {
        when (val v = attachedView) {
            is BaseView -> if (show) v.showProgress() else v.hideProgress()
            is IBaseView -> if (show) v.showProgress() else v.hideProgress()
        }
    }
}
