package com.xh.gqstu.classpractice.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.ClassTrainListResponse
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.classpractice.view.ClassPracticeSelector
import io.reactivex.Single

/**
 * 班级训练
 */
interface ClassPracticeContract {

    interface View : BaseRefreshListView<Train> {
        /** The last page has been loaded. */
        fun setLoadMoreFalse()
    }

    interface Model {
        fun getFilter(): Single<ClassTrainFilterRes>

        fun getList(req: ClassPracticeListReq): Single<ClassTrainListResponse>
    }

    interface Presenter {
        fun attach(mView: View)

        /** Hands the filter data and the current selection to block once they are known. */
        fun getFilter(block: (classTrainFilterRes: ClassTrainFilterRes, currentSelect: ClassPracticeSelector.ClassPracticeSelection) -> Unit)
    }
}
