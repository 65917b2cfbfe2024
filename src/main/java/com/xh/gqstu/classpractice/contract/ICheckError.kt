/*
 * Declares the view and presenter contract for a refreshable list of QuestionRelation items. The
 * view adds callbacks for showing a name, refreshing and confirming a save. The presenter base has
 * an empty initBundle that subclasses override to read their launching Intent.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.http.res.QuestionRelation

/**
 * 我的错题
 */
interface ICheckError {

    interface ICheckErrorDetailView : BaseRefreshListView<QuestionRelation> {
        fun showView(name: String)
        fun updateView()
        fun saveSuccess()
    }

    open class ICheckErrorDetailPresenter<TView : BaseRefreshListView<QuestionRelation>> : BaseRefreshListPresenter<TView>() {
        open fun initBundle(intent: Intent) {}
    }
}
