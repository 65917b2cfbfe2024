package com.xh.photoplus.camerax.viewmodel

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.camera.core.ImageProxy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.log.PPLog
import com.xh.photoplus.util.PPFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * Turns CameraX captures into upright bitmaps off the main thread and hands them to the screen
 * through two buffered channels. Single shots arrive as bitmaps and multi shots as Uris of saved
 * JPEGs. Each value is received once by one collector, and values sent while nobody collects wait
 * in the buffer.
 */
class PPCameraXViewModel : ViewModel() {

    private val bitmapChannel = Channel<Bitmap?>(Channel.BUFFERED)
    private val uriChannel = Channel<Uri?>(Channel.BUFFERED)

    /** Single-shot results, each delivered once; null when the capture could not be converted. */
    val cameraBitmap: Flow<Bitmap?> = bitmapChannel.receiveAsFlow()

    /** Multi-shot results: the saved JPEG of each capture; null when saving failed. */
    val cameraUri: Flow<Uri?> = uriChannel.receiveAsFlow()

    fun onTakePicture(image: ImageProxy, isSingleShot: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val bitmap = runCatching { uprightBitmap(image) }
                .onFailure { PPLog.e(TAG, "convert capture failed", it) }.getOrNull()
            // Closed after conversion, also when conversion failed, because the ImageProxy must be
            // closed to give its buffer back to the camera.
            image.close()
            if (isSingleShot) {
                bitmapChannel.send(bitmap)
            } else {
                uriChannel.send(bitmap?.let { save(it) })
            }
        }
    }

    private fun uprightBitmap(image: ImageProxy): Bitmap {
        val bmp = image.toBitmap()
        // The degrees needed to show the buffer upright; 90 turns a 4000x3000 buffer into a
        // 3000x4000 bitmap.
        val degrees = image.imageInfo.rotationDegrees
        if (degrees == 0) return bmp
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }

    private fun save(bitmap: Bitmap): Uri? = runCatching {
        // The configured camera directory wins; the library default is used when there is no
        // config or it returns null.
        val dir = PhotoPlus.ppConfig()?.cameraDir() ?: PPFileUtils.cameraXPictureDir
        // The name is the current time in milliseconds. Any failure here or while writing is
        // logged and yields null.
        val file = File(dir, "pp-${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        Uri.fromFile(file)
    }.onFailure { PPLog.e(TAG, "save capture failed", it) }.getOrNull()

    private companion object {
        const val TAG = "PPCameraXViewModel"
    }
}
