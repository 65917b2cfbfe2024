/*
 * Loads a question's content through LookQuestionModel on refresh and passes success or failure to
 * the view. It also handles listening playback: a clicked URL is downloaded and played. Only after
 * a successful download is that URL remembered as the current one, which lets a repeat click be
 * told apart from a new file. questionId is lateinit and must be set before onRefresh runs.
 */
package com.xh.gqstu.questionview.look.presenter

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.Utils
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.questionview.look.ILookQuestionView
import com.xh.gqstu.questionview.look.model.LookQuestionModel

class LookQuestionPresenter : BaseRefreshListPresenter<ILookQuestionView>() {
    lateinit var questionId: String
    private val lookQuestionModel = LookQuestionModel()

    /**
     * URL of the last listening file that downloaded successfully. It stays null until the first
     * download completes, and each click is compared against it.
     */
    private var mPlayerUrl: String? = null

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        mView?.showProgress()
        lookQuestionModel.getQuestionContent(questionId, object : AbstractOnApiListener<List<QuestionBean>>() {
            override fun onSuccess(data: List<QuestionBean>?) {
                mView?.hideProgress()
                mView?.refreshComplete(data)
            }

            // On failure the same bean is used twice: once to report the HTTP failure, and once to
            // build the message for the error that ends the refresh.
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
            }
        })
    }

    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }
        // Same URL: if the player is playing, it is left alone and only a toast is shown;
        // otherwise the file is fetched again and the player shown. Different URL: any playing
        // audio is stopped before the new download starts.
        if (listeningUrl == mPlayerUrl) {
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    private fun downloadListeningFile(listeningUrl: String) {
        lookQuestionModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String) {
                // Set only on success, so a failed download keeps the previous URL as the current
                // one.
                mPlayerUrl = listeningUrl
                mView?.showPlayer(path)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            override fun showProgress(vararg args: String?) {
                mView?.showProgress()
            }

        })
    }
}
