/*
 * Drives a paged list of class training items. Each refresh builds a request from the current
 * filter selection, sets its page number, and passes the loaded items to the view. If the
 * selection says not to send a request, the list is emptied without any network call. The filter
 * options are fetched once through the model and cached, and every later getFilter call reuses
 * them together with the current selection.
 */
package com.xh.gqstu.classpractice.presenter

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.base1.IBaseRxPresenter
import com.xh.common.base1.RxPresenterImpl
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import com.xh.gqstu.classpractice.model.ClassPracticeModel
import com.xh.gqstu.classpractice.view.ClassPracticeSelector

/**
 * 班级训练
 */
class ClassPracticePresenter : BaseRefreshListPresenter<ClassPracticeContract.View>(),
    ClassPracticeContract.Presenter,
    IBaseRxPresenter by RxPresenterImpl() {

    private val model: ClassPracticeContract.Model = ClassPracticeModel()
    private var classTrainFilterRes: ClassTrainFilterRes? = null

    /**
     * Read on every refresh and every getFilter call, so replacing it only changes results from
     * the next refresh on.
     */
    var currentSelect: ClassPracticeSelector.ClassPracticeSelection = ClassPracticeSelector.ClassPracticeSelection()
        set(value) {
            AppMethodBeat.i(2267)
            field = value
            AppMethodBeat.o(2267)
        }

    override fun attach(mView: ClassPracticeContract.View) {
        AppMethodBeat.i(2271)
        super.attach(mView)
        setView(mView)
        AppMethodBeat.o(2271)
    }

    override fun onRefresh(pageIndex: Int) {
        AppMethodBeat.i(2279)
        super.onRefresh(pageIndex)
        val req = createClassPracticeListReq()
        req.pageNo = pageIndex
        // The request is already built at this point, so toParam runs even when the refresh is
        // skipped.
        if (!currentSelect.isSendReq) {
            mView?.refreshComplete(mutableListOf())
            AppMethodBeat.o(2279)
            return
        }

        autoRequestNoLoading(model.getList(req), {
            AppMethodBeat.i(2297)
            val trainList = it.trainList ?: mutableListOf()
            mView?.refreshComplete(trainList)
            // A page with fewer than 20 items turns off load more. For example, 12 items on page 3
            // ends paging.
            if (trainList.size < 20) {
                mView?.setLoadMoreFalse()
            }
            AppMethodBeat.o(2297)
        }, {
            AppMethodBeat.i(2300)
            // The view still gets an empty list here so the refresh can finish, and only then is
            // the error handed to the shared handler.
            mView?.refreshComplete(mutableListOf())
            withError().accept(it)
            AppMethodBeat.o(2300)
        })
        // This runs as soon as the request is started, before either callback, and each callback
        // keeps its own i/o pair.
        AppMethodBeat.o(2279)
    }

    override fun detach() {
        AppMethodBeat.i(2283)
        super.detach()
        detachView()
        AppMethodBeat.o(2283)
    }

    private fun createClassPracticeListReq(): ClassPracticeListReq {
        AppMethodBeat.i(2287)
        val param = currentSelect.toParam()
        AppMethodBeat.o(2287)
        return param
    }

    override fun getFilter(block: (classTrainFilterRes: ClassTrainFilterRes, currentSelect: ClassPracticeSelector.ClassPracticeSelection) -> Unit) {
        AppMethodBeat.i(2293)
        // The cache is only filled in the success callback, so if the first fetch fails, the next
        // call requests the filters again.
        this.classTrainFilterRes?.let {
            block(it, currentSelect)
        } ?: run {
            autoRequest(model.getFilter(), {
                AppMethodBeat.i(2302)
                this.classTrainFilterRes = it
                block(it, currentSelect)
                AppMethodBeat.o(2302)
            })
        }

        AppMethodBeat.o(2293)
    }
}
