/*
 * The weak-knowledge-points screen's contract: the view lists NodeAnalyzeInfo rows, the model
 * loads an exam's analysis by its id, and the presenter attaches to the view.
 */
package com.xh.gqstu.classpractice.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.common.networkapi.response.NodeAnalyzeResponse
import io.reactivex.Single

/**
 * 薄弱知识点
 */
interface WeakKnowledgePointsContract {

    interface View : BaseRefreshListView<NodeAnalyzeInfo>

    interface Model {
        fun getList(examId: String): Single<NodeAnalyzeResponse>
    }

    interface Presenter {
        fun attach(mView: View)
    }
}
