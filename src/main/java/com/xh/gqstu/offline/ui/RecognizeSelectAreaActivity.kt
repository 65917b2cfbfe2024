/*
 * Shows a page image so the user can adjust a marked area, then hands the RecognizeBean back to
 * the caller as the activity result. The caller passes the image file path and the bean through
 * the intent under IMAGE_PATH and POINT_DATA. initView decodes the image and then puts the view
 * into clip mode with the bean's handPoints. Every button finishes the activity. When the bean is
 * present, it goes back under POINT_DATA, and only confirm uses RESULT_OK.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.TextView

import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.view.RecognizePageMask
import com.xh.imaging.core.IMGMode
import com.xh.imaging.view.IMGView
import com.xh.questiontype.ext.ViewExt.onClick

class RecognizeSelectAreaActivity : BaseVmActivity<BaseVM>() {
    companion object {
        val POINT_DATA = "POINT_DATA"
        val IMAGE_PATH = "IMAGE_PATH"
    }

    val editImageView by lazy { findViewById<IMGView>(com.xh.lib.camera.R.id.edit_image_view) }

    val tvDelete by lazy { findViewById<TextView>(com.paints.R.id.tv_delete) }

    val tvConfirm by lazy { findViewById<TextView>(R.id.tv_confirm) }

    val tvCancel by lazy { findViewById<TextView>(com.paints.R.id.tv_cancel) }

    val imgPath by lazy { intent.getStringExtra(IMAGE_PATH) }
    val bean by lazy { intent.getParcelableExtra<RecognizeBean>(POINT_DATA) }
    override fun initView() {
        val bitmap = BitmapFactory.decodeFile(imgPath)
        editImageView.setImageBitmap(bitmap)
        // The clip area and the clip mode are set 500 ms after the bitmap, not in the same step.
        editImageView.postDelayed({
            editImageView.clipArea = bean?.handPoints
            editImageView.mode = IMGMode.CLIP
        }, 500)

        setListener()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recognize_select_area
    }

    private fun setListener() {
        tvDelete.onClick {
            bean?.apply {
                // Delete marks the bean with the DELETE state but still reports RESULT_CANCELED,
                // so the caller must check selectState to tell it from a plain cancel.
                selectState = RecognizePageMask.DELETE
                setResult(RESULT_CANCELED, Intent().putExtra(POINT_DATA, this))
            }
            finish()
        }
        tvCancel.onClick {
            bean?.apply { setResult(RESULT_CANCELED, Intent().putExtra(POINT_DATA, this)) }
            finish()
        }
        tvConfirm.onClick {
            // The edited area replaces handPoints only on confirm.
            val data = editImageView.saveBmpData()
            bean?.apply {
                handPoints = data
                setResult(RESULT_OK, Intent().putExtra(POINT_DATA, this))
            }
            finish()
        }
    }
}
