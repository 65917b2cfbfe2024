/*
 * Runs a handwriting board. initView links the tool bar to the HandWritingView and asks the
 * presenter to load any given stroke path, and the presenter hands the strokes back through
 * loadData. On done, save draws the view onto a white bitmap, saves it as the thumbnail, writes
 * the strokes to a file and returns both paths as the result.
 */
package com.xh.gqstu.addition.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.FileUtils
import com.xh.gqstu.R
import com.xh.gqstu.addition.contract.HandWriteContract
import com.xh.gqstu.addition.presenter.HandWritePresenter
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeViewmodel
import com.xh.handwritetoolview.HandWriteToolView
import com.zhitongyunle.xh_handwriting.HandWritingView

/**
 * Drawing board of an answer or experience note. It opens on the strokes of HANDWRITING_PATH (a
 * local ".hw" file or its URL) when given; "完成" returns the new stroke file (HANDWRITING_PATH)
 * and a picture of it (THUMBNAIL_PATH).
 */
class HandWriteActivity : BaseVmActivity<BaseVM>(), HandWriteContract.View {

    /**
     * Lazy so the lookup runs after the layout is set.
     */
    private val handWritingView by lazy { findViewById<HandWritingView>(R.id.hand) }
    private val presenter = HandWritePresenter()

    override fun getLayoutResId() = R.layout.activity_hand_write

    override fun initView() {
        presenter.setView(this)
        findViewById<HandWriteToolView>(R.id.hand_writing_tool).setHandWritingView(handWritingView)
        intent.getStringExtra(HANDWRITING_PATH)?.takeIf { it.isNotEmpty() }?.let { presenter.loadPath(it) }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).shakeClickNoMsg { finish() }
        findViewById<TextView>(R.id.tv_done).shakeClickNoMsg { save() }
    }

    private fun save() {
        val strokes = handWritingView.getStrokes(true)
        // There is nothing to save without strokes, and a zero-sized view cannot be turned into a
        // bitmap.
        if (strokes.isNullOrEmpty() || handWritingView.width == 0 || handWritingView.height == 0) {
            ToastUtils.showShort("请先书写内容")
            return
        }
        val bitmap = Bitmap.createBitmap(handWritingView.width, handWritingView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White first, so the picture has a white ground under the strokes.
        canvas.drawColor(Color.WHITE)
        handWritingView.draw(canvas)
        val thumbnail = OfflineRecognizeViewmodel.saveBitmap(bitmap)
        // The stroke file is written only after the picture is saved, so a failure returns no
        // result.
        if (thumbnail == null) {
            ToastUtils.showShort("笔迹保存失败")
            return
        }
        val hwPath = FileUtils.writeHandWrite2File(strokes)
        setResult(RESULT_OK, Intent().putExtra(THUMBNAIL_PATH, thumbnail).putExtra(HANDWRITING_PATH, hwPath))
        finish()
    }

    override fun loadData(content: String) {
        // Posted to the main thread because the data may arrive on a background thread.
        runOnUiThread { handWritingView.restoreToImage(content) }
    }

    override fun notifyView(map: MutableMap<String, String>?) {
    }

    override fun requestFailed(msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun onDestroy() {
        // Detaches the view from the presenter before the activity is torn down.
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        const val HANDWRITING_PATH = "HANDWRITING_PATH"
        const val THUMBNAIL_PATH = "THUMBNAIL_PATH"
    }
}
