package com.xh.photoplus.camera.model

import android.graphics.Bitmap
import android.graphics.Color

class PPTextInModel {

    /**
     * Stroke wiping. Stand-in: the handwriting-removal service is not rebuilt here, so a local filter
     * whitens coloured ink (saturated pixels, e.g. blue/red pen) and keeps grey/black print.
     * [back] gets progress 1..100.
     */
    fun reqWipeStroke(bmp: Bitmap, back: ((Int) -> Unit)? = null): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)
        val hsv = FloatArray(3)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val i = y * w + x
                Color.colorToHSV(pixels[i], hsv)
                if (hsv[1] > 0.35f && hsv[2] > 0.25f) pixels[i] = Color.WHITE
            }
            back?.invoke((y + 1) * 100 / h)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
