package com.xh.common.utils

import android.graphics.Bitmap
import com.xh.common.manager.UserManager
import com.xh.xhcore.common.base.XhBaseApplication
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID

/** Files under the app's own cache directory. */
object FileUtils {

    private fun cacheRoot(): File = XhBaseApplication.getXhBaseApplication().cacheDir

    private fun dir(path: File): String {
        path.mkdirs()
        return path.absolutePath
    }

    /** Cache directory of the signed-in user (handwriting and note files). */
    @JvmStatic
    fun getUserFileCachePath(): String {
        val userId = UserManager.getInstance().userId
        return dir(File(cacheRoot(), "user" + File.separator + if (userId.isNullOrEmpty()) "anonymous" else userId))
    }

    /** Directory of the generated question images. */
    @JvmStatic
    fun getLocalImageCachePath(): String = dir(File(cacheRoot(), "question_image"))

    /** Saves [bitmap] as a JPEG named [fileName] in [getLocalImageCachePath]. */
    @JvmStatic
    fun saveBitmap(fileName: String, bitmap: Bitmap): Boolean = try {
        FileOutputStream(File(getLocalImageCachePath(), fileName)).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun checkIsUrl(s: String?): Boolean =
        s != null && (s.startsWith("http://", true) || s.startsWith("https://", true))

    /** Text of the file at [path]; null when there is no such file. */
    @JvmStatic
    fun readString(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        return if (file.isFile) readFromFile(file) else null
    }

    /**
     * Writes [content] to [path], or to a new file in the user's cache directory when [path] is
     * empty. Returns the file's path, or null when nothing could be written.
     */
    @JvmStatic
    fun saveString(content: String?, path: String?): String? {
        if (content == null) return null
        val file = if (path.isNullOrEmpty()) {
            File(dir(File(getUserFileCachePath(), "annotation")), UUID.randomUUID().toString() + ".txt")
        } else File(path)
        return try {
            file.parentFile?.mkdirs()
            file.writeText(content)
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /** Text of [file]; "" when it cannot be read. */
    @JvmStatic
    fun readFromFile(file: File): String = try {
        file.readText()
    } catch (e: Exception) {
        ""
    }

    /** Writes a handwritten answer to a new ".hw" file in the handwriting directory; returns its path. */
    @JvmStatic
    fun writeHandWrite2File(json: String): String {
        val file = File(dir(File(getUserFileCachePath(), "handwriting")), UUID.randomUUID().toString() + ".hw")
        file.writeText(json)
        return file.absolutePath
    }

    /** Lower-case hex MD5 of [s] (UTF-8). */
    @JvmStatic
    fun getMD5Str(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
