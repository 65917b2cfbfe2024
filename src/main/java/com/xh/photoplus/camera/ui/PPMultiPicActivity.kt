/*
 * Decodes the Uris passed by open, shows each one as a full-width image and keeps the decoded
 * bitmaps. On completion the bitmaps are stacked into one image, saved on the IO dispatcher and
 * passed to PhotoPlus.complete.
 */
package com.xh.photoplus.camera.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.xh.photoplus.PPConst
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.util.PPToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows the multi-shot photos top to bottom and joins them into one image (one long question). */
class PPMultiPicActivity : PPAbsBaseActivity() {

    /**
     * Filled only in initView, in the same order as the views, so the joined image matches what is
     * shown.
     */
    private val bitmaps = mutableListOf<Bitmap>()

    override fun getLayoutResId(): Int = R.layout.pp_act_multi_pic

    override fun initView() {
        val container = findViewById<LinearLayout>(R.id.ppMultiPicLl)
        // Uris that fail to decode are skipped, both on screen and in the joined image.
        intent.getParcelableArrayListExtra<Uri>(PPConst.IMAGES).orEmpty()
            .mapNotNull { PPImageHelper.getBitmap(this, it) }
            .forEach { bmp ->
                bitmaps += bmp
                container.addView(ImageView(this).apply {
                    // Lets the ImageView take the height that matches the image's aspect ratio at
                    // full width.
                    adjustViewBounds = true
                    setImageBitmap(bmp)
                }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        findViewById<TextView>(R.id.ppMultiPicBackTv).onClick { finish() }
        findViewById<TextView>(R.id.ppMultiPicCompleteTv).apply {
            PhotoPlus.ppConfig()?.completeTvText?.let { text = it }
            onClick { onCompleteClick() }
        }
    }

    private fun onCompleteClick() {
        // Guards concat, whose maxOf throws on an empty list.
        if (bitmaps.isEmpty()) {
            PPToastUtils.showShort("当前未拍摄图片")
            return
        }
        lifecycleScope.launch {
            val path = withContext(Dispatchers.IO) { PPImageHelper.saveIMGBitmap(concat(bitmaps)) }
            if (path == null) PPToastUtils.showShort("图片保存失败，请重试") else PhotoPlus.complete(path)
        }
    }

    /** Stacks the images vertically, each scaled to the widest one. */
    private fun concat(list: List<Bitmap>): Bitmap {
        val width = list.maxOf { it.width }
        // Heights are scaled to the common width in integer math. For example, 1000x500 and
        // 500x400 give width 1000, heights 500 and 800, and an output of 1000x1300.
        val heights = list.map { it.height * width / it.width }
        // RGB_565 stores two bytes per pixel and no alpha, so any transparent parts of a source
        // come out over the white fill.
        val out = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.RGB_565)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        var top = 0
        list.forEachIndexed { i, bmp ->
            canvas.drawBitmap(bmp, null, Rect(0, top, width, top + heights[i]), paint)
            top += heights[i]
        }
        return out
    }

    companion object {
        fun open(activity: Activity, images: MutableList<Any>) {
            activity.startActivity(
                Intent(activity, PPMultiPicActivity::class.java)
                    .putParcelableArrayListExtra(PPConst.IMAGES, ArrayList(images.filterIsInstance<Uri>()))
            )
        }
    }
}
