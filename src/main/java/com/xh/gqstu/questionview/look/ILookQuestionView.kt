package com.xh.gqstu.questionview.look

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.bean.QuestionBean

/** Shows one question (by id) with listening and micro-lecture entries. */
interface ILookQuestionView : BaseRefreshListView<QuestionBean> {
    fun showPlayer(localPath: String)

    fun isPlayerPlaying(): Boolean

    fun stopPlayer()

    fun onError(failBean: RequestFailBean?, message: String?)
}
