/*
 * Loads the weak knowledge points of one exam and hands them to the view on each refresh. The page
 * index reaches only the base class and is not sent to the model, so every refresh asks for the
 * same data. Each item runs handleQns before display, and a failure still completes the refresh
 * with an empty list.
 */
package com.xh.gqstu.classpractice.presenter

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.base1.IBaseRxPresenter
import com.xh.common.base1.RxPresenterImpl
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract
import com.xh.gqstu.classpractice.model.WeakKnowledgePointsModel

/**
 * 知识点
 */
class WeakKnowledgePointsPresenter : BaseRefreshListPresenter<WeakKnowledgePointsContract.View>(),
    WeakKnowledgePointsContract.Presenter,
    IBaseRxPresenter by RxPresenterImpl() {

    private val model: WeakKnowledgePointsContract.Model = WeakKnowledgePointsModel()

    override fun attach(mView: WeakKnowledgePointsContract.View) {
        AppMethodBeat.i(2204)
        super.attach(mView)
        setView(mView)
        AppMethodBeat.o(2204)
    }

    /**
     * Must be set before refreshing. While it is null, the request is sent with an empty string
     * instead.
     */
    var examId: String? = null

    override fun onRefresh(pageIndex: Int) {
        AppMethodBeat.i(2208)
        super.onRefresh(pageIndex)
        autoRequestNoLoading(model.getList(examId ?: ""), {
            AppMethodBeat.i(2216)
            val weakKnowledges = it.nodeAnalyzeInfo ?: mutableListOf()
            // Every item is processed in place here, before the view receives the list.
            weakKnowledges.forEach { it.handleQns() }
            mView?.refreshComplete(weakKnowledges)
            AppMethodBeat.o(2216)
        }, {
            AppMethodBeat.i(2224)
            // An empty list ends the refresh first, and then the error goes to the shared handler.
            mView?.refreshComplete(mutableListOf())
            withError().accept(it)
            AppMethodBeat.o(2224)
        })
        AppMethodBeat.o(2208)
    }

    override fun detach() {
        AppMethodBeat.i(2211)
        super.detach()
        detachView()
        AppMethodBeat.o(2211)
    }
}
