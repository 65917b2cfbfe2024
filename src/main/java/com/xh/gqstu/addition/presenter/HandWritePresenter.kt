/*
 * Uploads handwriting files and loads handwriting content into the view. upLoad passes each
 * upload-manager callback straight to the view. loadPath turns a path into a local file,
 * downloading remote ones into the handwriting cache first. readFiles then reads that file in a
 * coroutine and hands its text to the view's loadData. Every view call goes through mView?, so
 * when mView is null the results are dropped.
 */
package com.xh.gqstu.addition.presenter

import android.net.Uri
import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base1.BaseRxPresenter
import com.xh.common.manager.ResourceUploadManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.gqstu.addition.bean.Bean
import com.xh.gqstu.addition.contract.HandWriteContract
import com.xh.gqstu.addition.util.UpDownLoadUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HandWritePresenter : BaseRxPresenter<HandWriteContract.View>(), HandWriteContract.Presenter {

    override fun upLoad(list: MutableList<String>) {
        ResourceUploadManager().uploadHwFiles(
            list,
            object : ResourceUploadManager.ResourceUploadListener {
                // The map may be null and is passed to notifyView unchanged.
                override fun onSuccess(map: MutableMap<String, String>?) {
                    mView?.notifyView(map)
                }

                override fun onError(e: Throwable?) {
                    mView?.requestFailed(e?.message)
                }

                override fun showProgress(vararg args: String?) {
                    mView?.showProgress()
                }

                override fun hideProgress() {
                    mView?.hideProgress()
                }

            })
    }


    fun addDrafts(bean: Bean, cacheUrl: String, id: String?) {
    }

    data class Data(var id: String)

    /**
     * Remote handwriting files are downloaded into the local cache first, then read.
     */
    fun loadPath(path: String) {

        /**
         * A path that is not an internet address is read as a local file path with no download.
         */
        if (UpDownLoadUtils.isInternetAddress(path)) {
            // The substring keeps the leading slash, so a URL ending in ".../notes/b.txt?v=2"
            // gives "/b.txt?v=2". Uri.parse(...).path then drops the query, leaving "/b.txt",
            // which is appended to the cache directory.
            var substring = path.substring(path.lastIndexOf("/"))
            var parse = Uri.parse(substring)
            var downloadFile = UpDownLoadUtils.getHandwritingFileCachePath() + parse.path
            var file = File(downloadFile)
            // An existing cached file is reused, so URLs whose last segment gives the same name
            // share one cache file and are downloaded only once.
            if (file.exists()) {
                readFiles(downloadFile)
            } else {
                NetworkApiFactoryImpl.getInstance()
                    .commonApi
                    .downloadLectureFile(
                        path,
                        downloadFile,
                        object : AbstractOnApiListener<String?>() {
                            // On failure the error is logged and shown as a toast, and loadData is
                            // not called.
                            override fun onError(bean: RequestFailBean?) {
                                Log.d(
                                    "xhhyj",
                                    "下载失败！code:" + bean?.errorCode + ",msg:" + bean?.businessErrorMsg
                                )
                                ToastUtils.showLong("下载失败！code:" + bean?.errorCode + ",msg:" + bean?.businessErrorMsg)
                            }

                            override fun onSuccess(data: String?) {
                                Log.d("xhhyj", "下载完成：" + data)
                                // The file is read only after the success callback, from the
                                // location it was downloaded to.
                                readFiles(downloadFile)
                            }

                        }
                    )
            }
        } else readFiles(path)
    }

    private fun readFiles(path: String) {
        // The file read and the loadData call both run on an IO dispatcher thread in GlobalScope,
        // not in a scope tied to the presenter.
        GlobalScope.launch(Dispatchers.IO) {
            var readString = FileUtils.readString(path)
            // When readString returns null, nothing is delivered to the view.
            if (null !== readString) {
                mView?.loadData(readString)
            }
        }

    }
}
