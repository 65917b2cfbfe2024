package com.xh.photoplus.util

import android.graphics.Bitmap
import android.graphics.Color

object ImageUtils {

    /**
     * Document enhancement: a pixel turns black when it is clearly darker (by [DARKER]) than the mean
     * luminance of the square around it, otherwise white. [progress] gets 1..100 as rows are done.
     */
    @JvmStatic
    fun convertToBlackWhite(bmp: Bitmap, progress: (Int) -> Unit): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)
        // Integral image of luminance: sum over [0, x) x [0, y) at (y * (w + 1) + x).
        val sum = LongArray((w + 1) * (h + 1))
        for (y in 0 until h) {
            var row = 0L
            for (x in 0 until w) {
                row += luminance(pixels[y * w + x])
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row
            }
        }
        val r = (maxOf(w, h) / 32).coerceAtLeast(4)
        for (y in 0 until h) {
            val y0 = (y - r).coerceAtLeast(0)
            val y1 = (y + r + 1).coerceAtMost(h)
            for (x in 0 until w) {
                val x0 = (x - r).coerceAtLeast(0)
                val x1 = (x + r + 1).coerceAtMost(w)
                val area = (x1 - x0) * (y1 - y0)
                val total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0]
                val i = y * w + x
                pixels[i] = if (luminance(pixels[i]) * area < total * (1 - DARKER)) Color.BLACK else Color.WHITE
            }
            progress((y + 1) * 100 / h)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private const val DARKER = 0.15

    private fun luminance(c: Int): Int =
        (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
}
