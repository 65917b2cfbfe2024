package com.xh.common.utils

import android.util.Base64
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

object CompressUtil {
    private val BASE64 = Regex("^[A-Za-z0-9+/\\r\\n]+={0,2}$")

    /** Whether [s] looks like Base64 text (length a multiple of 4 once line breaks are removed). */
    @JvmStatic
    fun isBase64(s: String?): Boolean {
        if (s.isNullOrEmpty() || !BASE64.matches(s)) return false
        return s.replace("\r", "").replace("\n", "").length % 4 == 0
    }

    /** Decodes Base64 gzip data to UTF-8 text; "" when it is not valid. */
    @JvmStatic
    fun unGzip(s: String?): String {
        if (s.isNullOrEmpty()) return ""
        return try {
            val bytes = Base64.decode(s, Base64.DEFAULT)
            GZIPInputStream(ByteArrayInputStream(bytes)).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            ""
        }
    }
}
