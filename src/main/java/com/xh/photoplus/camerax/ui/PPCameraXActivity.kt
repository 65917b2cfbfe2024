/*
 * Runs a full-screen CameraX capture screen that binds a back-camera preview and an image-capture
 * use case to the activity lifecycle. It adds tap-to-focus and an orientation listener that turns
 * both the capture target rotation and the requested screen orientation. A radio group switches
 * between single-shot and multi-shot, and each shutter press goes through takePicture, which
 * checks the picture limit and the isTakingPicture flag before asking CameraX for an in-memory
 * image and handing it to the view model. The view model answers on one of two flows: a bitmap
 * flow that opens the edit screen and finishes, or a URI flow that appends a thumbnail. The
 * adapter's dataList is the shared state behind the use-pictures button, the capture limit,
 * deletion, per-item editing through an activity result, and the final hand-off to the
 * multi-picture screen.
 */
package com.xh.photoplus.camerax.ui

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.view.OrientationEventListener
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PPUserManager
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.camera.DragImageView
import com.xh.photoplus.camera.adapter.PPImageAdapter
import com.xh.photoplus.camera.ui.PPImageEditActivity
import com.xh.photoplus.camera.ui.PPImageProcessActivity
import com.xh.photoplus.camera.ui.PPMultiPicActivity
import com.xh.photoplus.camerax.viewmodel.PPCameraXViewModel
import com.xh.photoplus.ext.gone
import com.xh.photoplus.ext.myViewModels
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.ext.showView
import com.xh.photoplus.ext.visible
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.log.PPLog
import com.xh.photoplus.util.PPToastUtils
import com.xh.photoplus.util.VirtualKeyUtil
import com.xh.photoplus.widget.PressEffectTextView
import com.xh.view.TipDialogHelper
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.util.DensityUtil
import com.xh.xhcore.common.util.XHScreenUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

class PPCameraXActivity : PPAbsBaseActivity() {

    /**
     * Screen height in pixels, used to clamp the focus ring; it stays 0 until resetWidthAndHeight
     * runs in initView and is recomputed on each orientation change.
     */
    private var height: Int = 0

    private var width: Int = 0

    /**
     * Grows the focus ring to 130% around its own centre over 300 ms, then plays once in reverse
     * (repeatCount 1 with REVERSE). One play therefore lasts about 600 ms before the listener
     * hides the ring. A single instance is built lazily and reused on every tap.
     */
    private val focusScaleAnimation by lazy {
        ScaleAnimation(
            1.0f, 1.3f, 1.0f, 1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 300
            repeatCount = 1
            repeatMode = Animation.REVERSE
            interpolator = LinearInterpolator()
            setAnimationListener(FocusScaleAnimationListener())
        }
    }

    /**
     * Hides the focus ring once the grow-and-shrink cycle finishes, so the ring only shows briefly
     * after a tap.
     */
    inner class FocusScaleAnimationListener : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            findViewById<ImageView>(R.id.focusIv)?.gone()
        }

        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}
    }

    private val mViewModel: PPCameraXViewModel by myViewModels()

    /**
     * Blocks overlapping captures. It is set true when a capture starts and cleared by a capture
     * error callback or when either view-model flow emits. While it is true, takePicture only
     * shows a toast. Volatile makes a write on one thread visible on others.
     */
    @Volatile
    private var isTakingPicture: Boolean = false

    /**
     * Null until bindToLifecycle succeeds in startCamera; while null, a tap still animates the
     * ring but starts no focus action.
     */
    private var mCamera: Camera? = null

    /**
     * CameraX callbacks in this class run on the main thread through this executor, so they can
     * touch views and the adapter directly.
     */
    private val cameraXMainExecutor: Executor by lazy {
        ContextCompat.getMainExecutor(this)
    }

    /**
     * Capture use case built in startCamera. Every capture method returns early while it is null,
     * and the orientation listener keeps its targetRotation current.
     */
    private var mImageCapture: ImageCapture? = null

    /**
     * Maps the raw sensor angle to quarter turns. For example, 100° falls in 45..134, which gives
     * rotation 3 and reverse landscape. Angles 315..359 and 0..44 both give 0. The rotation number
     * is used directly as the CameraX target rotation, whose Surface.ROTATION values are also 0 to
     * 3.
     */
    private val mOrientationEventListener: OrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            private var curOrientation: Int = ORIENTATION_UNKNOWN
            private var curRotation: Int = 0
            override fun onOrientationChanged(orientation: Int) {
                // The sensor reports UNKNOWN when the device lies flat; returning here keeps the
                // last rotation instead of snapping to portrait.
                if (orientation == ORIENTATION_UNKNOWN) return

                //下方这几个硬编码代表含义：0：正向竖屏；1：左横屏；2：逆向竖屏；3：右横屏
                val rotation: Int = when (orientation) {
                    in 45..134 -> 3
                    in 135..224 -> 2
                    in 225..314 -> 1
                    else -> 0
                }
                // Acts only when the quarter changes, so small tilts inside one band neither reset
                // the capture rotation nor relayout the screen.
                if (curRotation == rotation) return
                curRotation = rotation
                mImageCapture?.targetRotation = curRotation
                PPLog.i(
                    TAG,
                    ("cameraX 屏幕方向：${orientation}，需要旋转角度：${curRotation * 90}")
                )
                // Turns the quarter into a requested activity orientation so the UI follows the
                // device even though the screen is otherwise locked by this request.
                val cameraOrientation = when (rotation) {
                    0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    2 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
                changeActivityOrientation(cameraOrientation)
            }
        }
    }

    /**
     * Throws on first access when no config is registered. initView may register one in
     * non-production builds before anything reads this property.
     */
    private val ppConfig: PPConfig by lazy {
        PhotoPlus.ppConfig() ?: throw IllegalArgumentException("PPConfig 不能为 NULL！")
    }

    /**
     * The first callback receives a position and asks before deleting. The second opens the
     * process screen for that position and URI; its result comes back through
     * multiImageEditRequest.
     */
    private val ppImageAdapter: PPImageAdapter by lazy {
        PPImageAdapter({ showDeleteConfirmDialog(it) }, { position, imgUri ->
            multiImageEditRequest.launch(
                PPImageProcessActivity.imageProcessIntent(this, position, imgUri)
            )
        })
    }

    private fun isSingleShotMode(): Boolean {
        // Treats a missing radio group as multi-shot, because the null-safe comparison is then
        // false.
        return findViewById<RadioGroup>(R.id.modeSwitchRg)?.checkedRadioButtonId == R.id.modeSingleRb
    }

    /**
     * Only the positive action deletes the picture; the negative and report actions just close the
     * dialog.
     */
    private fun showDeleteConfirmDialog(position: Int) {
        TipDialogHelper.showNoTitleDialog(this, "是否要删除图片？", "取消", "确定",
            object : XHAlertDialog.DialogActionListener {
                override fun onNegativeAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onPositiveAction(dialog: Dialog) {
                    dialog.dismiss()
                    onImageDeleted(position)
                }

                override fun onReportAction(dialog: Dialog) {
                    dialog.dismiss()
                }

            })
    }

    /**
     * Removes the item, then rebinds every item after it so each one gets its new position. For
     * example, with 4 items, deleting position 1 leaves size 3, and notifyItemRangeChanged(1, 2)
     * rebinds the two shifted items. The use-pictures button is then re-evaluated because the list
     * may now be empty.
     */
    private fun onImageDeleted(position: Int) {
        ppImageAdapter.dataList.apply {
            removeAt(position)
            //删除item完后，剩余item需要刷新
            ppImageAdapter.apply {
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, size - position)
            }
        }
        setUserPictureButtonVisible()
    }

    override fun getLayoutResId(): Int {
        return R.layout.pp_act_camerax
    }

    override fun initView() {
        // This must come before any read of ppConfig, such as the multi-mode button visibility
        // below, because the lazy property throws when no config exists.
        if (PPUserManager.isNotProduction && PhotoPlus.ppConfig() == null) {
            PhotoPlus.initPPConfig(PPImageHelper.getPPConfigByAct(this, true))
        }
        // Back records the current mode and an unsubmitted session, releases the shared config and
        // closes the screen.
        findViewById<ImageView>(R.id.backIv)?.onClick {
            ppConfig.apply {
                val isSingleShot = this@PPCameraXActivity.isSingleShotMode()
                if (isSingleShot) {
                    ppBuryData.addCameraSingleShot(1)
                } else {
                    ppBuryData.addCameraMultiShot(1)
                }
                ppBuryData.addCameraSubmit(false)
                ppBuryData.buryCamera()
            }
            PhotoPlus.releaseConfig()
            finish()
        }
        findViewById<ImageView>(R.id.takePicIv)?.onClick {
            takePicture()
        }

        findViewById<PressEffectTextView>(R.id.usePicsTv)?.onClick {
            startConcatPictureActivity()
        }

        // On a mode change, visibility is updated first. Then the checked button is shown at full
        // opacity and the others at 0.6, and the selection is passed to the tracking helper.
        findViewById<RadioGroup>(R.id.modeSwitchRg)?.setOnCheckedChangeListener { group, checkedId ->
            onCameraModeSwitch()
            for (i in 0 until group.childCount) {
                val view = group.getChildAt(i)
                if (view.id == checkedId) {
                    view.alpha = 1f
                } else {
                    view.alpha = 0.6f
                }
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
        }
        // Wrapped so that a failure to obtain the camera provider is logged rather than crashing
        // the screen.
        runCatching { startCamera() }.onFailure { PPLog.e(TAG, "CameraX unavailable", it) }
        // Screen size must be known before taps arrive, because updateFocus clamps the ring
        // against it.
        resetWidthAndHeight()
        initCameraTouchFocus()
        findViewById<RecyclerView>(R.id.imgRv)?.adapter = ppImageAdapter
        findViewById<RecyclerView>(R.id.imgRv)?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RadioButton>(R.id.modeMultiRb).showView(ppConfig.isHideCameraMulti.not())
        // The collection is suspended while the activity is below RESUMED. A null bitmap means
        // saving failed: it shows a toast and waits for the next emission. A bitmap records a
        // submitted single shot, opens the editor and finishes this screen.
        lifecycleScope.launchWhenResumed {
            mViewModel.cameraBitmap.collect { bitmap ->
                isTakingPicture = false
                bitmap ?: run {
                    PPToastUtils.showShort("图片保存失败，请重新拍摄！")
                    return@collect
                }
                ppConfig.apply {
                    ppBuryData.addCameraSingleShot(1)
                    ppBuryData.addCameraSubmit(true)
                    ppBuryData.buryCamera()
                }
                PPImageEditActivity.open(this@PPCameraXActivity, bitmap)
                finish()
            }
        }
        lifecycleScope.launchWhenResumed {
            // A non-null URI is appended to the thumbnail strip, and the use-pictures button is
            // refreshed because the list may have just become non-empty.
            mViewModel.cameraUri.collect { uri ->
                isTakingPicture = false
                uri ?: run {
                    PPToastUtils.showShort("图片保存失败，请重新拍摄！")
                    return@collect
                }
                ppImageAdapter.loadMore(uri)
                setUserPictureButtonVisible()
            }
        }
    }

    /**
     * The listener runs on the main executor once the provider is ready. Preview and capture both
     * ask for a 1080x1920 target. unbindAll before binding keeps repeated calls from stacking use
     * cases. If binding fails, the error is logged and mCamera keeps its previous value.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()


            // Preview
            val preview = Preview.Builder()
                .setTargetResolution(Size(1080, 1920))
                .build()
                .also {
                    // Feeds preview frames into the PreviewView from the layout.
                    it.setSurfaceProvider(findViewById<PreviewView>(R.id.cameraXPreview).surfaceProvider)
                }
            // Image capture
            mImageCapture = ImageCapture.Builder()
                .setTargetResolution(Size(1080, 1920))
                .build()

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                // Bind use cases to camera
                mCamera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, mImageCapture
                )
            } catch (exc: Exception) {
                PPLog.e(TAG, "Use case binding failed", exc)
            }
        }, cameraXMainExecutor)
    }

    private fun initCameraTouchFocus() {
        // Runs for each touch event delivered, without checking the action type. The ring is moved
        // and animated first, then the touch point is converted to a sensor metering point for
        // focus.
        findViewById<PreviewView>(R.id.cameraXPreview)?.setOnTouchListener { v, event ->
            val cameraPreview = v as PreviewView
            val x = event.x
            val y = event.y
            updateFocus(x.toInt(), y.toInt())
            //构建一个聚焦点设置
            val focusMeteringAction =
                FocusMeteringAction.Builder(cameraPreview.meteringPointFactory.createPoint(x, y))
                    .build()
            // Null when no camera is bound, in which case no listener is attached below.
            val startFocusAndMetering = mCamera?.cameraControl?.startFocusAndMetering(
                focusMeteringAction,
            )
            // Reading the result after completion raises any focus failure or cancellation as an
            // exception, which is caught so it cannot crash the app.
            startFocusAndMetering?.addListener({
                try {
                    val result = startFocusAndMetering.get()
                } catch (e: Throwable) {
                }
            }, cameraXMainExecutor)
            // false表示其他的touch listener要继续处理该touch事件，否则，后面的touch listener就接收不到touch事件了
            false
        }

    }

    /**
     * Places the ring so a box 2·FOCUS_COMPENSATE wide is centred on the touch point, clamped to
     * the screen. For example, with FOCUS_COMPENSATE of 78 px and a width of 1080, x=500 gives
     * left 422, while x=1050 gives 1080−156 = 924, keeping the box on screen. A touch closer than
     * 78 px to the left edge gives 0.
     */
    private fun updateFocus(x: Int, y: Int) {
        // Nothing happens without the ring view in the layout.
        val focusIv = findViewById<ImageView>(R.id.focusIv) ?: return
        val left = if (x < FOCUS_COMPENSATE) {
            0
        } else {
            if (x + FOCUS_COMPENSATE > width) width - 2 * FOCUS_COMPENSATE else x - FOCUS_COMPENSATE
        }
        val top = if (y < FOCUS_COMPENSATE) {
            0
        } else {
            if (y + FOCUS_COMPENSATE > height) height - 2 * FOCUS_COMPENSATE else y - FOCUS_COMPENSATE
        }
        val layoutParams = focusIv.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = left
        layoutParams.topMargin = top
        focusIv.layoutParams = layoutParams
        //显示focusIv
        focusIv.visible()
        //播放聚焦动画
        focusIv.startAnimation(focusScaleAnimation)
    }

    private fun resetWidthAndHeight() {
        width = XHScreenUtil.getScreenWidth()
        // The navigation bar height is added because the layout runs full screen behind it, so
        // touch coordinates can reach that area.
        height = XHScreenUtil.getScreenHeight() + VirtualKeyUtil.getNavigationBarHeight(this)
    }

    /**
     * The thumbnail strip only shows in multi-shot mode.
     */
    private fun onCameraModeSwitch() {
        setUserPictureButtonVisible()
        findViewById<RecyclerView>(R.id.imgRv)?.showView(!isSingleShotMode())
    }

    private fun setUserPictureButtonVisible() {
        findViewById<PressEffectTextView>(R.id.usePicsTv)?.showView(
            isSingleShotMode().not() && ppImageAdapter.dataList.isNotEmpty()
        )
    }

    /**
     * Single-shot mode is always allowed. Multi-shot mode allows capture while fewer than
     * MAX_PICTURE_COUNT pictures are held, so the fifth shot is allowed and the sixth is refused.
     */
    private fun takePictureEnable(): Boolean {
        return isSingleShotMode() || ppImageAdapter.dataList.size < MAX_PICTURE_COUNT
    }

    override fun onStart() {
        super.onStart()
        mOrientationEventListener.enable()
    }

    override fun onStop() {
        super.onStop()
        mOrientationEventListener.disable()
    }

    /**
     * Order matters: the limit check comes first, then the busy flag. The other mode's data is
     * cleared only after both checks pass, and only then does the capture start.
     */
    private fun takePicture() {
        if (takePictureEnable().not()) {
            val tips: String = if (isSingleShotMode()) {
                "最多拍一张照片"
            } else {
                String.format(Locale.getDefault(), "最多支持连拍%d张照片", MAX_PICTURE_COUNT)
            }
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show()
            return
        }
        if (isTakingPicture) {
            Toast.makeText(this, "正在拍照请稍后", Toast.LENGTH_SHORT).show()
            return
        }
        clearAnotherModeData()
        takePhotoBitmap()
    }

    /**
     * Saves a JPEG through MediaStore under a timestamped name. The relative Pictures folder is
     * set only when SDK_INT is above P, because that column exists only there. Both callbacks
     * clear the busy flag.
     */
    private fun takePhoto() {
        val imageCapture = mImageCapture ?: return
        // Create time stamped name and MediaStore entry.
        isTakingPicture = true
        val name = SimpleDateFormat(
            "yyyy-MM-dd HH.mm.ss",
            Locale.US
        ).format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image")
            }
        }
        // Create output options object which contains MediaStore target + metadata
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(
                contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            .build()
        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            cameraXMainExecutor, //执行图像回调的Executor
            (object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    isTakingPicture = false
                    val savedUri = output.savedUri
                    savedUri ?: return
                    PPLog.i(TAG, "Photo capture succeeded: $savedUri")
                }
            })
        )
    }

    /**
     * Writes the capture to a timestamped file in the config's camera directory, then reads its
     * EXIF orientation only to log it. A default of −1 means the tag is absent; other unlisted
     * values log 0.
     */
    @Throws(FileNotFoundException::class)
    private fun takePhoto2() {
        val imageCapture = mImageCapture ?: return
        isTakingPicture = true
        // Create time stamped name.
        val name = SimpleDateFormat(
            "yyyy-MM-dd HH.mm.ss",
            Locale.getDefault()
        ).format(System.currentTimeMillis())
        // Create output options object which writes to the photo file
        val photoFile = File(ppConfig.cameraDir(), "pp-$name.jpg")
        // Opening the stream here throws FileNotFoundException before any capture starts or the
        // callbacks are set.
        val outputStream = FileOutputStream(photoFile)
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(outputStream)
            .build()
        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            cameraXMainExecutor, //执行图像回调的Executor
            (object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    isTakingPicture = false
                    PPLog.i(TAG, "Photo capture succeeded: $this")
                    val exifInterface = ExifInterface(photoFile.absolutePath)
                    val exifOrientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        -1
                    )
                    if (exifOrientation != -1) {
                        val rotationInDegrees = when (exifOrientation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                        PPLog.i(TAG, "cameraX 旋转角度 ：$rotationInDegrees")
                    }
                }
            })
        )
    }

    /**
     * Captures into memory and passes the frame and the current mode to the view model. On
     * success, the busy flag is cleared only when the view model emits on one of its flows, not
     * here.
     */
    private fun takePhotoBitmap() {
        val imageCapture = mImageCapture ?: return
        isTakingPicture = true
        imageCapture.takePicture(
            cameraXMainExecutor, //执行图像回调并转化为BitMap的Executor
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    mViewModel.onTakePicture(image, isSingleShotMode())
                }

                override fun onError(exception: ImageCaptureException) {
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exception.message}")
                }
            })
    }
    /**
     * 清空另外一个模式的数据
     */
    private fun clearAnotherModeData() {
        // Only single-shot captures clear the list, so shooting once in single mode after
        // collecting pictures in multi mode discards those pictures.
        if (isSingleShotMode()) {
            //单拍模式，清空多图模式的数据
            ppImageAdapter.clear()
        }
    }

    /**
     * Returns early when the orientation is unchanged, so the size and drag view reset only run on
     * a real turn.
     */
    private fun changeActivityOrientation(orientation: Int) {
        if (requestedOrientation == orientation) {
            return
        }
        requestedOrientation = orientation
        resetWidthAndHeight()
        findViewById<DragImageView>(R.id.dragIv)?.resetDimension()
    }



    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the result API requires. A missing position extra (−1) or a null URI leaves the list
     * untouched. Otherwise the picture at that position is replaced in place.
     */
    private val multiImageEditRequest = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        lifecycleScope.launch {
            val resultCode = result.resultCode
            val data: Intent? = result.data
            if (resultCode == Activity.RESULT_OK && data != null) {
                val position = data.getIntExtra("pp_image_position", -1)
                if (position == -1) return@launch
                val imageUri = data.getParcelableExtra<Uri?>("pp_image_uri")
                imageUri?.apply {
                    ppImageAdapter.dataList[position] = this
                    ppImageAdapter.notifyItemChanged(position)
                }
            }
        }

    }

    /**
     * Passes the current list to the multi-picture screen without finishing this one. An empty
     * list only shows a toast.
     */
    private fun startConcatPictureActivity() {
        val albumList = ppImageAdapter.dataList
        if (albumList.isEmpty()) {
            PPToastUtils.showShort("当前未拍摄图片")
            return
        }
        ppConfig.apply {
            ppBuryData.addCameraMultiShot(1)
            ppBuryData.addCameraSubmit(true)
            ppBuryData.buryCamera()
        }
        PPMultiPicActivity.open(this, albumList)
    }

    /**
     * Tells the base activity to hide the system bars.
     */
    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Lets the layout extend under the system bars, which is why resetWidthAndHeight adds the
     * navigation bar height.
     */
    override fun isLayoutFullScreen(): Boolean {
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }


    companion object {

        /**
         * Half the focus box size, in pixels converted from 26 dp; updateFocus uses it for
         * centring and clamping.
         */
        private val FOCUS_COMPENSATE = DensityUtil.dp2px(26F)

        /**
         * Upper limit for the multi-shot list, checked by takePictureEnable.
         */
        private const val MAX_PICTURE_COUNT = 5

        private const val TAG = "PPCameraXActivity"

        /**
         * Adds NEW_TASK when the context is not an activity, because starting an activity from
         * such a context requires that flag.
         */
        internal fun open(context: Context) {
            val intent = Intent(context, PPCameraXActivity::class.java).apply {
                if (context !is Activity) {
                    //context 为非 Activity，添加 Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }
}
