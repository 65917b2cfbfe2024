/*
 * loadBmp turns the link or path into a local file, downloading into the image cache when needed,
 * then on an IO thread decodes it sampled and wipes the handwriting through PPTextInModel. The
 * result, or null after any failure, goes to bmpResult on the main thread.
 */
package com.xh.gqstu.offline.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.photoplus.camera.model.PPTextInModel
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The question picture of a re-answer, with the student's handwriting wiped off.
 */
class OfflineReanswerViewModel : BaseVM() {

    /** The wiped picture, or null when it could not be made. */
    val bmpResult = MutableLiveData<Bitmap?>()

    /** [url] is a link (downloaded into the image cache once) or a local file. */
    fun loadBmp(url: String) {
        viewModelScope.launch {
            // A link is resolved to a cached or newly downloaded file; anything else is used as a
            // local path.
            val path = if (FileUtils.checkIsUrl(url)) download(url) else url
            bmpResult.value = if (path == null) null else withContext(Dispatchers.IO) {
                runCatching {
                    // A decode failure or an exception in the wipe both end as null.
                    OfflineRecognizeViewmodel.decodeSampled(path)?.let { PPTextInModel().reqWipeStroke(it) }
                }.getOrNull()
            }
        }
    }

    private suspend fun download(url: String): String? {
        // The file name is the link's MD5, so the same link reuses one file.
        val file = File(FileUtils.getLocalImageCachePath(), FileUtils.getMD5Str(url) + ".img")
        // An existing file is taken as cached and no request is made.
        if (file.isFile) return file.absolutePath
        return suspendCoroutine { cont ->
            NetworkApiFactoryImpl.getInstance().commonApi.downloadLectureFile(url, file.absolutePath,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String?) = cont.resume(file.absolutePath)

                    override fun onError(bean: RequestFailBean?) {
                        // The failed file is removed so the isFile check does not take it as
                        // cached next time.
                        file.delete()
                        cont.resume(null)
                    }
                })
        }
    }
}
