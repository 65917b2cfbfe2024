/*
 * Loads the image in initView, or closes the screen with a toast when none can be read. It lists
 * the configured actions in a horizontal strip and routes taps on them to the IMGView. Clip takes
 * two taps: the first shows the crop frame, the second crops and deselects it. On completion the
 * current image, cropped to the frame if clip mode is still on, is taken on the main thread and
 * written to disk on the IO dispatcher. Subclasses change what follows saving or cancelling
 * through onImageSaved and onCancel.
 */
package com.xh.photoplus.camera.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.photoplus.PPAction
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PPConst
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.bean.PPBitmapBinder
import com.xh.photoplus.camera.adapter.PPActionAdapter
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.util.PPToastUtils
import com.xh.photoplus.widget.IMGView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits one photo with the config's actions (rotate, clip), saves it as JPEG and ends the capture
 * flow with [com.xh.photoplus.PPListener.onComplete]. The image comes from the bitmap binder or the
 * "pp_image_uri" extra.
 */
open class PPImageEditActivity : PPAbsBaseActivity() {

    private val imgView: IMGView by lazy { findViewById(R.id.ppEditImgView) }

    private lateinit var actionAdapter: PPActionAdapter

    override fun getLayoutResId(): Int = R.layout.pp_act_image_edit

    override fun initView() {
        val config = PhotoPlus.ppConfig()
        // The early return leaves actionAdapter uninitialised, so nothing after this point may run
        // without an image.
        val bitmap = PPImageHelper.getBitmap(this)
        if (bitmap == null) {
            PPToastUtils.showShort("图片加载失败")
            finish()
            return
        }
        imgView.setImageBitmap(bitmap)
        val actions = config?.actions ?: PPConfig.DEF_ACTIONS_DATA
        actionAdapter = PPActionAdapter(actions) { item, _ -> onAction(item.action) }
        findViewById<RecyclerView>(R.id.ppEditActionRv).apply {
            layoutManager = LinearLayoutManager(this@PPImageEditActivity, RecyclerView.HORIZONTAL, false)
            adapter = actionAdapter
        }
        findViewById<TextView>(R.id.ppEditCompleteTv).apply {
            config?.completeTvText?.let { text = it }
            onClick { onCompleteClick() }
        }
        findViewById<TextView>(R.id.ppEditBackTv).onClick { onBackPressed() }
        // A clip-only flow opens straight in clip mode.
        if (actions.map { it.action } == listOf(PPAction.PP_CLIP_ACTION)) setClipMode(true)
    }

    /**
     * Keeps the view's clip mode and the adapter's selected state of the clip action in step.
     */
    private fun setClipMode(on: Boolean) {
        imgView.isClipMode = on
        actionAdapter.notifyItemSelected(PPAction.PP_CLIP_ACTION, on)
    }

    private fun onAction(action: PPAction) {
        when (action) {
            PPAction.PP_ROTATE_ACTION -> imgView.rotate()
            // The adapter's selection doubles as the clip state: selected means the frame is
            // showing, so this tap applies the crop. IMGView.clip also leaves clip mode.
            PPAction.PP_CLIP_ACTION -> if (actionAdapter.isTargetActionSelected(action)) {
                imgView.clip()
                actionAdapter.notifyItemSelected(action, false)
            } else {
                setClipMode(true)
            }
        }
    }

    private fun onCompleteClick() {
        if (imgView.bitmap == null) return
        // Runs on the main thread before the coroutine starts, so the crop uses the frame as it
        // was at the tap.
        val edited = imgView.saveBitmap()
        // lifecycleScope cancels the save when the activity is destroyed. After a failed save the
        // user stays on this screen and can tap again.
        lifecycleScope.launch {
            val path = withContext(Dispatchers.IO) { PPImageHelper.saveIMGBitmap(edited) }
            if (path == null) PPToastUtils.showShort("图片保存失败，请重试") else onImageSaved(path)
        }
    }

    protected open fun onImageSaved(path: String) {
        PhotoPlus.complete(path)
    }

    /** Leaving the editor without saving ends the capture flow. */
    protected open fun onCancel() {
        PhotoPlus.releaseConfig()
        finish()
    }

    override fun onBackPressed() {
        onCancel()
    }

    companion object {
        fun open(context: Context, bitmap: Bitmap) {
            val intent = Intent(context, PPImageEditActivity::class.java)
                .putExtras(Bundle().apply { putBinder(PPConst.PP_BITMAP_BINDER, PPBitmapBinder(bitmap)) })
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
