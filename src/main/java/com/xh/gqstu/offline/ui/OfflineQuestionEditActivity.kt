/*
 * Manual framing screen over the recognise view model: initView takes the processed-image map the
 * recognise screen left in CacheHelper, hands it to the view model and loads the page without
 * recognition. Each bitmap the view model publishes is put into the IMGView in clip mode, keeping
 * the current frame. The two toggles move the view model between processing states. Both buttons
 * cut the frame out of the original and the shown picture, then either open the list screen or tag
 * the question in TagDialogFragment and record it through the model.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.EventMsg
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.helper.ImageProcessHelper
import com.xh.common.manager.UserDegreeManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.CacheHelper
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.model.IOfflineQuestionEditModel
import com.xh.gqstu.offline.model.OfflineQuestionEditModel
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeViewmodel
import com.xh.imaging.core.IMGMode
import com.xh.imaging.view.IMGView
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import org.greenrobot.eventbus.EventBus

/**
 * Manual cropping of a photographed page when its regions were not found: the student frames one
 * question (enhance / erase handwriting as on the recognise screen), then goes on to the list of
 * questions to record ("下一步") or records this one at once ("保存").
 * Extras: IMAGE_SOURCE (Uri of the photo), CAMERA_INFO (passed on), cache (CacheHelper key of the
 * recognise screen's processed images).
 */
class OfflineQuestionEditActivity : BaseVmActivity<OfflineRecognizeViewmodel>() {

    private val editImageView by lazy { findViewById<IMGView>(com.xh.lib.camera.R.id.edit_image_view) }
    private val tvEnhance by lazy { findViewById<TextView>(com.paints.R.id.tv_enhance) }
    private val tvHandEraser by lazy { findViewById<TextView>(com.paints.R.id.tv_hand_eraser) }
    private val llEnhance by lazy { findViewById<LinearLayout>(R.id.ll_enhance) }
    private val pbEnhance by lazy { findViewById<ProgressBar>(com.paints.R.id.pb_enhance) }
    private val imageProcessHelper = ImageProcessHelper()
    private val model: IOfflineQuestionEditModel = OfflineQuestionEditModel()
    private val tagDialogFragment by lazy { TagDialogFragment() }
    private var shownBitmap: Bitmap? = null

    override fun getLayoutResId() = R.layout.activity_offline_question_edit

    override fun initView() {
        // Without the extra the key is -1; the safe cast below turns a missing or non-map entry
        // into an empty cache.
        val key = intent.getLongExtra("cache", -1L)
        // Only Int-to-String entries are copied, matching the view model's state-to-file map.
        val cache = HashMap<Int, String>()
        (CacheHelper.getInstance().getDataFromMemCache(key) as? Map<*, *>)?.forEach { (k, v) ->
            if (k is Int && v is String) cache[k] = v
        }
        // The memory entry is read once and dropped here.
        CacheHelper.getInstance().removeDataFromMemory(key)
        // Earlier processed files are taken over so switching enhance or erase on can reuse them
        // instead of processing again.
        mViewModel.restoreCache(cache)
        // The recognise screen's original file (state 0) wins over the photo Uri; with neither the
        // path is empty, loading fails and only the load error toast appears, because recognition
        // is off.
        val path = cache[0] ?: intent.getParcelableExtra<Uri>("IMAGE_SOURCE")?.path ?: ""
        mViewModel.setBmp(path, false)

        // Fired on the first load and after every processing switch.
        mViewModel.currentBmp.observe(this) { bmp ->
            // The frame is kept when the picture changes to a processed one of the same size.
            val area = if (shownBitmap == null) floatArrayOf(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
            else editImageView.saveBmpData()
            shownBitmap = bmp
            editImageView.setImageBitmap(bmp)
            // The frame and clip mode are applied 500 ms after the new bitmap is set.
            editImageView.postDelayed({
                editImageView.clipArea = area
                editImageView.mode = IMGMode.CLIP
            }, 500)
        }
        mViewModel.recognizeError.observe(this) { ToastUtils.showShort(it) }
        // The view model sends 0 to start, 1..119 as progress and 120 at the end, so the bar's max
        // is 120.
        mViewModel.showHandleProgress.observe(this) {
            when (it) {
                0 -> {
                    pbEnhance.max = 120
                    llEnhance.visibility = View.VISIBLE
                }
                120 -> llEnhance.visibility = View.GONE
                else -> pbEnhance.progress = it
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(com.paints.R.id.iv_exit).shakeClickNoMsg { finish() }
        tvEnhance.shakeClickNoMsg {
            // Id 1 is enhancement and id 2 handwriting erasing, the bits of the view model's
            // state.
            toggle(tvEnhance, 1, "增强", "原图") { done -> imageProcessHelper.checkRectify(done) }
        }
        tvHandEraser.shakeClickNoMsg {
            toggle(tvHandEraser, 2, "消除笔迹", "还原笔迹") { done -> imageProcessHelper.checkErase(done) }
        }
        // Next only needs the shown (possibly processed) cut; Save passes both cuts on.
        findViewById<TextView>(R.id.tv_next).shakeClickNoMsg { cut { _, current -> openList(current) } }
        findViewById<TextView>(R.id.tv_save).shakeClickNoMsg { cut { source, current -> record(source, current) } }
    }

    /** Same rules as the recognise screen: switching on is checked unless a processed image exists. */
    private fun toggle(view: TextView, id: Int, offText: String, onText: String, check: ((Boolean, String?) -> Unit) -> Unit) {
        // A selected toggle is on, so switching it off needs no check.
        if (view.isSelected) {
            view.isSelected = false
            view.text = offText
            mViewModel.disable(id)
            return
        }
        val turnOn = {
            view.isSelected = true
            view.text = onText
            mViewModel.enable(id)
        }
        // Only the single-process file (key 1 or 2) counts, not the combined state 3.
        if (mViewModel.checkHasCache(id)) {
            turnOn()
        } else {
            // On a failed check the helper's message is shown and the toggle stays off.
            check { success, msg -> if (success) turnOn() else ToastUtils.showShort(msg) }
        }
    }

    private fun cut(onDone: (source: String, current: String) -> Unit) {
        // Nothing can be cut before the first bitmap has been shown.
        if (shownBitmap == null) return
        showProgress()
        // The frame comes from the IMGView in the same [left, top, right, bottom] form used for
        // the first area.
        mViewModel.cut(editImageView.saveBmpData()) { source, current ->
            hideProgress()
            // Either cut failing stops the flow with one toast.
            if (source == null || current == null) ToastUtils.showShort("题目图片生成失败") else onDone(source, current)
        }
    }

    /**
     * The list screen gets a one-item list holding the cut, plus the camera info this screen
     * received.
     */
    private fun openList(path: String) {
        startActivity(Intent(this, OfflineRecognizeListActivity::class.java)
            .putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, arrayListOf(OfflineQuestionBean(path)))
            .putExtra("CAMERA_INFO", intent.getStringExtra("CAMERA_INFO")))
    }

    /** Records the framed question, with its processed image too when one is shown. */
    private fun record(source: String, current: String) {
        // The dialog asks for a subject but offers no review-plan option here.
        tagDialogFragment.showSubject = true
        tagDialogFragment.showAddReview = false
        // Runs when the student submits tags; the dialog closes before the upload starts.
        tagDialogFragment.setSubmitCallBack { tags: CacheTagBean ->
            tagDialogFragment.dismiss()
            showProgress()
            val listener = object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    hideProgress()
                    // On success the day's photo count goes up, listeners of
                    // EVENT_OFFLINE_QUESTION are told, and the screen closes.
                    UserDegreeManager.get().addTodayPhoto()
                    EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
                    ToastUtils.showShort("已加入错题本")
                    finish()
                }

                override fun onError(bean: RequestFailBean?) {
                    hideProgress()
                    Utils.httpFailed(this@OfflineQuestionEditActivity, bean)
                }
            }
            // With processing off the view model returns the same path for both cuts, so equal
            // strings mean no processed image to send.
            if (source != current) model.recordOfflineQuestion(source, current, tags, listener)
            else model.recordOfflineQuestion(current, tags, listener)
        }
        tagDialogFragment.show(supportFragmentManager)
    }
}
