/*
 * Shows one captured page image, lets the user adjust the detected question regions, and then
 * opens either a list of cropped questions or a manual edit screen. The view model loads the
 * bitmap and posts the image, the recognition results, the crop results and the processing
 * progress to observers registered in setObserver. The activity turns the recognition results into
 * rectangles for RecognizePageView. On next, it sends the view's mask data back to the view model.
 * Region edits round-trip through RecognizeSelectAreaActivity, and the enhance and eraser toggles
 * call enable or disable on the view model with modes 1 and 2.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.helper.ImageProcessHelper
import com.xh.common.util.CacheHelper
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.view.RecognizePageView
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeViewmodel
import com.xh.questiontype.ext.ViewExt.onClick
import com.xh.view.ToastUtil

class OfflineRecognizeActivity : BaseVmActivity<OfflineRecognizeViewmodel>() {

    val recognizePageView: RecognizePageView by lazy {
        findViewById(R.id.recognize_page_view)
    }
    /**
     * Falls back to an empty string when the launch intent has no IMAGE_SOURCE Uri or the Uri has
     * no path, and that value goes straight into setBmp.
     */
    val imgPath: String by lazy {
        (intent.getParcelableExtra<Uri>("IMAGE_SOURCE"))?.path ?: ""
    }
    val tvNext: PressEffectTextView by lazy {
        findViewById(R.id.tv_next)
    }
    val tvHandRecognize: PressEffectTextView by lazy {
        findViewById(R.id.tv_hand_recognize)
    }
    val tvEnhance: TextView by lazy {
        findViewById(com.paints.R.id.tv_enhance)
    }
    val tvHandEraser: TextView by lazy {
        findViewById(com.paints.R.id.tv_hand_eraser)
    }
    val llEnhance: LinearLayout by lazy {
        findViewById(R.id.ll_enhance)
    }
    val pbEnhance: ProgressBar by lazy {
        findViewById(com.paints.R.id.pb_enhance)
    }
    val ivExit: ImageView by lazy {
        findViewById(com.paints.R.id.iv_exit)
    }
    val imageProcessHelper = ImageProcessHelper()

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires; a result without POINT_DATA leaves the page view unchanged.
     */
    val register = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data?.getParcelableExtra<RecognizeBean>(RecognizeSelectAreaActivity.POINT_DATA)
        data?.let {
            recognizePageView.update(data)
        }
    }


    override fun initView() {
        mViewModel.setBmp(imgPath)
        setObserver()
    }

    override fun initListener() {
        recognizePageView.setOnEditListener {
            // Passes the view model's current bitmap path rather than imgPath, so the selection
            // screen works on the image the view model currently holds.
            register.launch(Intent(this, RecognizeSelectAreaActivity::class.java).apply {
                putExtra(RecognizeSelectAreaActivity.POINT_DATA, it)
                putExtra(RecognizeSelectAreaActivity.IMAGE_PATH, mViewModel.currentBmpPath)
            })
        }
        tvNext.onClick {
            showProgress()
            mViewModel.genearateResults(recognizePageView.maskResultData)
        }
        tvHandRecognize.onClick {
            handRecognize()
        }
        ivExit.onClick {
            finish()
        }
        tvEnhance.onClick {
            onEnhanceClick()
        }
        tvHandEraser.onClick {
            onEraserClick()
        }
    }

    private fun handRecognize() {
        // finish() only schedules teardown, so this.intent and its extras are still readable for
        // the rest of the method.
        finish()
        val intent = Intent(this, OfflineQuestionEditActivity::class.java)
        // Reuses the launch extras so the edit screen receives the same keys this activity got; an
        // empty Bundle stands in when there were none.
        val extra = this.intent.extras ?: Bundle()

        // The bitmaps are handed over only when more than one is cached, and then only as a memory
        // key under "cache"; with zero or one, the edit screen gets just the original extras.
        if (mViewModel.bmpCache.size > 1) {
            val key = CacheHelper.getInstance().generateKey()
            CacheHelper.getInstance().addDataToMemory(key, mViewModel.bmpCache)
            extra.putLong("cache", key)
        }

        intent.putExtras(extra)
        startActivity(intent)
    }


    private fun setObserver() {
        mViewModel.apply {

            recognizeSuccess.observe(this@OfflineRecognizeActivity) {
                // Reads pos[0] and pos[2] of each content item as opposite corners in left, top,
                // right, bottom order, so each pos needs at least three points; e.g. (10,20) and
                // (110,80) give [10,20,110,80].
                val subList = arrayListOf<FloatArray>()
                it.page_list.forEach {
                    for (subject in it.subject_list) {
                        for (data in subject.content_list_info) {
                            subList.add(
                                    floatArrayOf(
                                            data.pos[0].x.toFloat(),
                                            data.pos[0].y.toFloat(),
                                            data.pos[2].x.toFloat(),
                                            data.pos[2].y.toFloat()
                                    )
                            )
                        }
                    }
                }
                // When no content item was found, the user goes to the manual edit screen instead
                // of seeing an empty mask.
                if (subList.size > 0) {
                    recognizePageView.setMaskData(subList)
                } else {
                    handRecognize()
                }
            }

            recognizeError.observe(this@OfflineRecognizeActivity) {
                ToastUtils.showShort(it)
            }

            bmpResults.observe(this@OfflineRecognizeActivity) {
                hideProgress()
                // hideProgress runs before this check, so the spinner started by tvNext clears
                // whether or not any crops came back.
                if (it.size > 0) {
                    val intent = Intent(this@OfflineRecognizeActivity, OfflineRecognizeListActivity::class.java)
                    intent.putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, ArrayList(it.map { OfflineQuestionBean(it) }))
                    // Forwards CAMERA_INFO unchanged; it is null if this activity was started
                    // without it.
                    intent.putExtra("CAMERA_INFO",this@OfflineRecognizeActivity.intent.getStringExtra("CAMERA_INFO"))
                    startActivity(intent)
                } else {
                   ToastUtils.showToast("请添加题目")
                }
            }

            bmpNoResult.observe(this@OfflineRecognizeActivity) {
                hideProgress()
                ToastUtils.showShort(it)
            }

            currentBmp.observe(this@OfflineRecognizeActivity) {
                recognizePageView.setImage(it)
            }

            firstReocgnizeFail.observe(this@OfflineRecognizeActivity) {
                handRecognize()
            }
            // 0 starts the processing progress, 120 marks it as finished
            showHandleProgress.observe(this@OfflineRecognizeActivity) {
                // Any value other than 0 or 120 is drawn as progress on a 0 to 120 scale; e.g. 60
                // fills half the bar.
                when {
                    it == 0 -> {
                        pbEnhance.max = 120
                        llEnhance.visibility = View.VISIBLE
                    }
                    it == 120 -> llEnhance.visibility = View.GONE
                    else -> pbEnhance.progress = it
                }
            }

        }
    }


    fun onEnhanceClick() {
        // The selected state is the toggle flag, so selected means mode 1 is on; a click turns it
        // off and restores the label.
        if (tvEnhance.isSelected) {
            tvEnhance.isSelected = false
            tvEnhance.text = "增强"
            mViewModel.disable(1)
        } else if (!mViewModel.checkHasCache(1)) {
            imageProcessHelper.checkRectify { success, msg ->
                if (success) {
                    setViewEnhance()
                } else {
                    ToastUtil.showShort(this, msg)                }
            }
        } else {
            setViewEnhance()
        }
    }

    fun onEraserClick() {

        // Same toggle logic as onEnhanceClick, but for mode 2, with checkErase as the gate.
        if (tvHandEraser.isSelected) {
            tvHandEraser.isSelected = false
            tvHandEraser.text = "消除笔迹"
            mViewModel.disable(2)
        } else if (!mViewModel.checkHasCache(2)) {
            imageProcessHelper.checkErase { success, msg ->
                if (success) {
                    setViewEraser()
                } else {
                    ToastUtil.showShort(this, msg)                }
            }
        } else {
            setViewEraser()
        }

    }

    /**
     * Shared by the cached path and the checked path, so both set the same selected state, label
     * and enable call.
     */
    private fun setViewEnhance() {
        tvEnhance.isSelected = true
        tvEnhance.text = "原图"
        mViewModel.enable(1)
    }


    /**
     * Counterpart of setViewEnhance for mode 2; onEraserClick resets the label when toggled off.
     */
    private fun setViewEraser() {
        tvHandEraser.isSelected = true
        tvHandEraser.text = "还原笔迹"
        mViewModel.enable(2)
    }


    override fun getLayoutResId() = R.layout.activity_offline_recognize
}
