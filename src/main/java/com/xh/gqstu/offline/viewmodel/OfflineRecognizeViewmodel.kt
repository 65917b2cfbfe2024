/*
 * Holds one page and its processed versions. setBmp loads the page (saving a scaled copy when
 * downsampled) as state 0 and shows it; with recognition on it uploads the file and asks the
 * recogniser, reporting via recognizeSuccess or the error fields. enable and disable set bits of
 * state, and switchTo shows the file for that state from bmpCache or makes it from the original.
 * cut and genearateResults crop currentBitmap, so they use whatever state was shown last.
 */
package com.xh.gqstu.offline.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.model.OfflineRecognizeModel
import com.xh.imaging.help.recognize.RecognizeEduPaperBean
import com.xh.photoplus.camera.model.PPTextInModel
import com.xh.photoplus.helper.PPImageHelper
import java.io.File
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A photographed page: finds its question regions (upload, then the recogniser), switches
 * enhancement (1) and handwriting erasing (2) on and off, and cuts the chosen regions out.
 */
class OfflineRecognizeViewmodel : BaseVM() {

    val recognizeSuccess = MutableLiveData<RecognizeEduPaperBean>()
    val recognizeError = MutableLiveData<String>()
    /** The first recognition failed: the screen turns to manual cropping. */
    val firstReocgnizeFail = MutableLiveData<Boolean>()
    val currentBmp = MutableLiveData<Bitmap>()
    /** Paths of the cut question images. */
    val bmpResults = MutableLiveData<List<String>>()
    val bmpNoResult = MutableLiveData<String>()
    /** 0 processing starts, 120 it ended, anything between is progress. */
    val showHandleProgress = MutableLiveData<Int>()

    /** Image files by processing state: 0 original, 1 enhanced, 2 handwriting erased, 3 both. */
    val bmpCache = HashMap<Int, String>()
    var currentBmpPath: String = ""
        private set
    /**
     * The bitmap behind currentBmp; every crop is taken from it.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Bitmask of the processing switches: 1 enhance, 2 erase.
     */
    private var state = 0

    /** Shows the page at [path] and, unless [recognize] is false, finds its question regions. */
    @JvmOverloads
    fun setBmp(path: String, recognize: Boolean = true) {
        viewModelScope.launch {
            val page = withContext(Dispatchers.IO) { loadPage(path) }
            if (page == null) {
                recognizeError.value = "图片加载失败"
                // Only when recognition was asked for does a load failure also switch the screen
                // to manual cropping.
                if (recognize) firstReocgnizeFail.value = true
                return@launch
            }
            // The original entry becomes the file that was loaded, possibly the scaled copy,
            // overwriting any restored value.
            bmpCache[0] = page.second
            show(page.first, page.second)
            if (recognize) recognize(page.second)
        }
    }

    /** Takes processed images made earlier for the same page. */
    fun restoreCache(cache: Map<Int, String>) {
        bmpCache.putAll(cache)
    }

    /**
     * Both steps can fail; error keeps the server's message so the toast can read
     * "题目识别失败：<message>", or the bare text without one.
     */
    private suspend fun recognize(path: String) {
        var error: String? = null
        // Suspends until the upload listener reports back, resuming once with the uploaded URL or
        // null.
        val url = suspendCoroutine<String?> { cont ->
            NetworkApiFactoryImpl.getInstance().commonApi.uploadFile(path, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) = cont.resume(data)

                override fun onError(bean: RequestFailBean?) {
                    error = bean?.businessErrorMsg ?: bean?.tipInfo
                    cont.resume(null)
                }
            })
        }
        // An empty or missing URL skips the recogniser.
        val body = if (url.isNullOrEmpty()) null else withContext(Dispatchers.IO) {
            val response = OfflineRecognizeModel().requestRecognize(url)
            // A message from a non-ok reply is kept, but a body that came with it is still used.
            if (!response.isOk()) error = response.msg
            response.data?.body
        }
        if (body != null) {
            recognizeSuccess.value = body
        } else {
            recognizeError.value = "题目识别失败" + (error?.let { "：$it" } ?: "")
            firstReocgnizeFail.value = true
        }
    }

    fun checkHasCache(id: Int): Boolean = bmpCache.containsKey(id)

    /**
     * Example: state 1, enable(2) gives 3; then disable(1) gives 3 and not 1, which is 2.
     */
    fun enable(id: Int) = switchTo(state or id)

    fun disable(id: Int) = switchTo(state and id.inv())

    private fun switchTo(newState: Int) {
        state = newState
        val cached = bmpCache[newState]
        if (cached != null) {
            viewModelScope.launch {
                // The state is checked again after decoding so a slower, older switch does not
                // replace a newer picture.
                withContext(Dispatchers.IO) { decodeSampled(cached) }?.let { if (state == newState) show(it, cached) }
            }
            return
        }
        // Without the original nothing is made, while state already holds the new value.
        val source = bmpCache[0] ?: return
        viewModelScope.launch {
            showHandleProgress.value = 0
            // For state 3 the handwriting is erased before enhancing.
            val steps = listOf(2, 1).filter { newState and it != 0 }
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    var bmp = decodeSampled(source) ?: return@runCatching null
                    steps.forEachIndexed { i, step ->
                        val progress = { p: Int ->
                            showHandleProgress.postValue(((i * 100 + p) * 119 / (steps.size * 100)).coerceIn(1, 119))
                        }
                        bmp = if (step == 2) PPTextInModel().reqWipeStroke(bmp, progress)
                        else PPImageHelper.convertToBlackWhite(bmp, progress)
                    }
                    // A processed bitmap that cannot be saved counts as a failure.
                    saveBitmap(bmp)?.let { bmp to it }
                }.getOrNull()
            }
            // Sent even on failure, so the progress bar is hidden either way.
            showHandleProgress.value = 120
            if (result == null) {
                recognizeError.value = "图片处理失败"
                return@launch
            }
            // The file is cached even when no longer wanted, so a later switch to that state
            // reuses it.
            bmpCache[newState] = result.second
            // A later switch may have happened meanwhile; only the wanted state is shown.
            if (state == newState) show(result.first, result.second)
        }
    }

    private fun show(bmp: Bitmap, path: String) {
        currentBitmap = bmp
        currentBmpPath = path
        currentBmp.value = bmp
    }

    /** Cuts the chosen regions out of the page as shown. */
    fun genearateResults(list: List<RecognizeBean>) {
        // Cuts come from the picture as shown, so enhancement or erasing carries into the question
        // images.
        val bmp = currentBitmap
        if (list.isEmpty() || bmp == null) {
            bmpNoResult.value = "请选择要录入的题目"
            return
        }
        viewModelScope.launch {
            val paths = withContext(Dispatchers.IO) {
                // Sorting by index keeps the recogniser's order whatever order the regions were
                // picked in; regions that fail to crop are dropped.
                list.sortedBy { it.index }.mapNotNull { crop(bmp, it.points) }
            }
            if (paths.isEmpty()) bmpNoResult.value = "题目图片生成失败" else bmpResults.value = paths
        }
    }

    /** Cuts [rect] out of the original page and out of the page as shown (the same file when unprocessed). */
    fun cut(rect: FloatArray, onDone: (source: String?, current: String?) -> Unit) {
        // With no picture shown the callback gets two nulls at once.
        val current = currentBitmap ?: return onDone(null, null)
        viewModelScope.launch {
            val paths = withContext(Dispatchers.IO) {
                val currentCut = crop(current, rect)
                val sourcePath = bmpCache[0]
                // Unprocessed, the source cut is the same path as the shown cut, which the edit
                // screen uses to tell the two cases apart.
                val sourceCut = if (state == 0 || sourcePath == null) currentCut
                else decodeSampled(sourcePath)?.let { crop(it, rect) }
                sourceCut to currentCut
            }
            onDone(paths.first, paths.second)
        }
    }

    companion object {
        private const val MAX_SIDE = 2048

        /** [path] decoded at most [MAX_SIDE] pixels on its longer side. */
        @JvmStatic
        fun decodeSampled(path: String): Bitmap? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            // A file that is missing or not a decodable image has no bounds and gives null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // Example: 5000x3000 needs 5000/2 = 2500 > 2048, then 5000/4 = 1250, so sample 4
            // decodes about 1250x750.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        }

        /** The page and the file it came from; a scaled-down page is saved, so regions match its file. */
        private fun loadPage(path: String): Pair<Bitmap, String>? {
            val bmp = decodeSampled(path) ?: return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            // A page decoded at full size keeps its own file; otherwise the smaller bitmap is
            // saved so uploads and region coordinates refer to the same pixels.
            if (bounds.outWidth == bmp.width && bounds.outHeight == bmp.height) return bmp to path
            return saveBitmap(bmp)?.let { bmp to it }
        }

        @JvmStatic
        fun saveBitmap(bmp: Bitmap): String? {
            // A random name with the dashes removed; the returned path joins the image cache
            // directory with that name.
            val name = UUID.randomUUID().toString().replace("-", "") + ".jpg"
            return if (FileUtils.saveBitmap(name, bmp)) File(FileUtils.getLocalImageCachePath(), name).absolutePath else null
        }

        /** [rect] is [left, top, right, bottom] in page pixels. */
        private fun crop(bmp: Bitmap, rect: FloatArray): String? {
            if (rect.size < 4) return null
            // Example: a 1000x800 page and rect [-10, 50, 1200, 40] give left 0, top 50, right
            // 1000 and bottom 51, a 1000x1 cut; the clamps keep both sizes at least one pixel and
            // inside the page.
            val left = rect[0].toInt().coerceIn(0, bmp.width - 1)
            val top = rect[1].toInt().coerceIn(0, bmp.height - 1)
            val right = rect[2].toInt().coerceIn(left + 1, bmp.width)
            val bottom = rect[3].toInt().coerceIn(top + 1, bmp.height)
            return saveBitmap(Bitmap.createBitmap(bmp, left, top, right - left, bottom - top))
        }
    }
}
