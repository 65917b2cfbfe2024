/*
 * Each property read builds the path photoplus/<name> under the app's pictures or cache directory
 * and calls mkdirs again. The pictures root falls back to internal files storage and the cache
 * root to the internal cache when external storage is unavailable.
 */
package com.xh.photoplus.util

import android.os.Environment
import com.xh.photoplus.PhotoPlus
import java.io.File

/** Directories of the library, created on first use (app-specific storage, no permission needed). */
object PPFileUtils {

    val cameraXPictureDir: String
        get() = dir(picturesRoot(), "camerax")

    val cameraPictureDir: String
        get() = dir(picturesRoot(), "camera")

    val localImageCacheDir: String
        get() = dir(PhotoPlus.sApplication.externalCacheDir ?: PhotoPlus.sApplication.cacheDir, "image")

    private fun picturesRoot(): File =
        PhotoPlus.sApplication.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: PhotoPlus.sApplication.filesDir

    private fun dir(parent: File, name: String): String =
        File(parent, "photoplus/$name").apply { mkdirs() }.absolutePath
}
