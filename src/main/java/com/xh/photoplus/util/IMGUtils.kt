package com.xh.photoplus.util

object IMGUtils {

    /** The largest power of two not above [rawSampleSize] (at least 1), as BitmapFactory uses. */
    @JvmStatic
    fun inSampleSize(rawSampleSize: Int): Int {
        var size = 1
        while (size * 2 <= rawSampleSize) size *= 2
        return size
    }
}
