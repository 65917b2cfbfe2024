/*
 * Wraps a ResourceDownloadListener and passes each of the four callbacks to it with the same
 * arguments, adding nothing; showProgress re-spreads the vararg array.
 */
package com.xh.gqstu.allquestions.model.impl

import com.xh.common.manager.ResourceDownloadManager.ResourceDownloadListener

/**
 * 将下载回调转发给传入的 listener
 */
internal class DownloadAnswerFilesListener(private val listener: ResourceDownloadListener) :
    ResourceDownloadListener {

    override fun showProgress(vararg messages: String) {
        listener.showProgress(*messages)

    }

    override fun hideProgress() {
        listener.hideProgress()
    }

    override fun onSuccess(url: String) {
        listener.onSuccess(url)
    }

    override fun onError(e: Throwable) {
        listener.onError(e)
    }
}
