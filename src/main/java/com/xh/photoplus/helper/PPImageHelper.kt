/*
 * Turns images into bitmaps, converts them to black-and-white, saves them as JPEG files and reads
 * launch options from Activity intents. Bitmaps can come from file, asset or content URIs, local
 * paths, drawable resources or a binder passed in intent extras. Loaded images are downsampled
 * against screen-based limits. The Single wrappers run their work on the RxJava io scheduler and
 * deliver the result on the Android main thread. getPPConfigByAct gathers the intent extras read
 * by the internal getters into one PPConfig.
 */
package com.xh.photoplus.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.photoplus.PPAction
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.bean.PPActionData
import com.xh.photoplus.bean.PPBitmapBinder
import com.xh.photoplus.camera.model.PPTextInModel
import com.xh.photoplus.file.IMGAssetFileDecoder
import com.xh.photoplus.file.IMGContentDecoder
import com.xh.photoplus.file.IMGDecoder
import com.xh.photoplus.file.IMGFileDecoder
import com.xh.photoplus.util.IMGUtils
import com.xh.photoplus.util.ImageUtils
import com.xh.photoplus.util.PPFileUtils
import com.xh.photoplus.widget.IMGView
import com.xh.xhcore.common.util.XHFileUtil
import com.xh.xhcore.common.util.XHScreenUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

object PPImageHelper {

    /**
     * Built on the first reqWipeStroke call and then shared by every later call.
     */
    private val ppTextInModel: PPTextInModel by lazy {
        PPTextInModel()
    }

    @JvmStatic
    @JvmOverloads
    fun reqEnhanceBitmap(bmp: Bitmap, back: ((Int) -> Unit)? = null): Single<Bitmap> {
        // fromCallable defers the conversion until subscription, so the progress callback is
        // invoked on the io thread, not on the main thread.
        return Single.fromCallable {
            ImageUtils.convertToBlackWhite(bmp) { i ->
                back?.invoke(i)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    @JvmOverloads
    fun reqWipeStroke(bmp: Bitmap, back: ((Int) -> Unit)? = null): Single<Bitmap> {
        return Single.fromCallable {
            ppTextInModel.reqWipeStroke(bmp = bmp, back = back)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    @JvmOverloads
    fun convertToBlackWhiteWarp(bmp: Bitmap, back: (Int) -> Unit = {}): Single<Bitmap> {
        return Single.fromCallable {
            convertToBlackWhite(bmp, back)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each pixel gets a darkness of 1 minus its weighted gray. It turns black only if it is darker
     * than its row threshold, darker than its column threshold, and darker than 0.5. Every other
     * pixel turns white. Each threshold is the mean darkness of every third pixel along that row
     * or column, plus 0.03. The result is a new ARGB_8888 bitmap, and the input bitmap is only
     * read.
     */
    fun convertToBlackWhite(bmp: Bitmap, back: (Int) -> Unit = {}): Bitmap {
        val width = bmp.width // 获取位图的宽
        val height = bmp.height // 获取位图的高
        val size = width * height
        val pixels = IntArray(size)
        bmp.getPixels(pixels, 0, width, 0, 0, width, height)
        // Every entry is overwritten in the loop below, so the copy only fixes the array size.
        val newPixels: IntArray = pixels.copyOf(size)
        // 处理像素点
        var cur = 0
        val tempArray = mutableListOf<Int>()

        val stepY = 3
        val stepX = 3

        // cache1 holds the row thresholds and cache2 the column thresholds. Each row is visited
        // once, but the column thresholds are reused for every row, so each column is sampled only
        // once.
        val cache1 = HashMap<Int, Double>()
        val cache2 = HashMap<Int, Double>()
        for (row in 0 until height) {
            var pering = cache1[row]
            if (pering == null) {
                tempArray.clear()
                // This samples every third pixel of the current row. With width 10 and row 2, it
                // reads indices 20, 23, 26 and 29.
                for (i in row * width until (row + 1) * width step stepX) {
                    val cr = pixels[i]
                    tempArray.add(cr)
                }
                pering = getAvg(tempArray) + 0.03
                // A very dark row falls back to 0.5. For example, a mean of 0.85 gives 0.88, which
                // is replaced by 0.5. In that case only the fixed 0.5 test and the column
                // threshold still apply.
                if (pering > 0.8) {
                    pering = 0.5
                }
                cache1[row] = pering
            }
            for (col in 0 until width) {
                var perxor = cache2[col]
                if (perxor == null) {
                    tempArray.clear()
                    // This walks down column col, skipping three rows at a time. With width 10,
                    // size 100 and col 4, it reads indices 4, 34, 64 and 94.
                    for (i in col until size step width * stepY) {
                        val cr = pixels[i]
                        tempArray.add(cr)
                    }
                    perxor = getAvg(tempArray) + 0.03
                    if (perxor > 0.8) {
                        perxor = 0.5
                    }
                    cache2[col] = perxor
                }

                cur = row * width + col
                val pixel = pixels[cur]
                // In Kotlin, `and` and `shr` share the same precedence and group from the left.
                // This line is therefore (mask and pixel) shr 16, which gives the red channel from
                // 0 to 255. Alpha is ignored.
                val r = 0x00FF0000 and pixel shr 16
                val g = 0x0000FF00 and pixel shr 8
                val b = 0x000000FF and pixel
                val r1 = r * 0.299
                val g1 = g * 0.587
                val b1 = b * 0.114
                val avg = r1 + g1 + b1
                val b2 = 255.toDouble()
                // For example, gray (100,100,100) gives avg 100 and a darkness of about 0.608.
                // That pixel is black only if both thresholds are lower.
                val curper = 1 - (avg / b2)  //暗度值 (1 - 灰度)
                // 比行、列阈值都暗且足够暗的点置黑，其余置白
                if (curper > pering && curper > perxor && curper > 0.5) {
                    newPixels[cur] = Color.BLACK
                } else {
                    newPixels[cur] = Color.WHITE
                }
            }
            // Progress is an integer percent that reaches 100 on the last row. With height 200,
            // row 0 reports 0 and row 199 reports 100.
            back.invoke(((row + 1) * 100) / height)
        }
        cache2.clear()
        cache1.clear()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(newPixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun getAvg(pixels: MutableList<Int>): Double {
        var sum = 0.0
        for (pixel in pixels) {
            sum += isDark(pixel)
        }
        // An empty list divides 0.0 by 0 and yields NaN.
        return sum / pixels.size
    }

    /**
     * Returns darkness in the range 0 to 1: white gives 0 and black gives 1. It uses the same
     * 0.299/0.587/0.114 weights as the inline calculation in convertToBlackWhite.
     */
    fun isDark(color: Int): Double {
        val r = 0x00FF0000 and color shr 16
        val g = 0x0000FF00 and color shr 8
        val b = 0x000000FF and color
        val r1 = r * 0.299
        val g1 = g * 0.587
        val b1 = b * 0.114
        val avg = r1 + g1 + b1
        val b2 = 255.toDouble()
        return 1 - (avg / b2)  //暗度值 (1 - 灰度)
    }

    /**
     * Draws the drawable onto a canvas at its intrinsic size. Any exception returns null, for
     * example when the intrinsic size is -1 and createBitmap rejects it.
     */
    fun getBitmap(drawableRes: Int): Bitmap? {
        return kotlin.runCatching {
            val drawable = PhotoPlus.sApplication.resources.getDrawable(drawableRes)
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(c)
            bitmap
        }.getOrNull()
    }

    /**
     * A bitmap handed over through the binder extra takes priority. Otherwise the image is decoded
     * from the URI stored under "pp_image_uri".
     */
    fun getBitmap(activity: Activity): Bitmap? {
        val b = getBitmapBinder(activity)?.bitmap
        if (b != null) {
            return b
        }
        return getBitmap(activity, "pp_image_uri")
    }

    fun getBitmap(activity: Activity, uriKey: String): Bitmap? {
        val uri = activity.intent?.getParcelableExtra<Uri>(uriKey) ?: return null
        return getBitmap(activity, uri)
    }

    fun getBitmap(context: Context, uri: Uri): Bitmap? {
        // The scheme is lowercased, so "FILE" and "file" pick the same decoder. A null or unknown
        // scheme returns null without decoding.
        val decoder: IMGDecoder = when (uri.scheme?.lowercase(Locale.getDefault())) {
            "file" -> IMGFileDecoder(uri)
            "asset" -> IMGAssetFileDecoder(context, uri)
            "content" -> IMGContentDecoder(context, uri)
            else -> null
        } ?: return null
        return getBitmap(decoder)
    }

    fun getBitmap(localPath: String): Bitmap? {
        val decoder = IMGFileDecoder(Uri.fromFile(File(localPath)))
        return getBitmap(decoder)
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds, and the second decodes with a
     * sample size derived from them. The height limit is five screen heights, so tall images
     * shrink less than wide ones. For example, a 3000-wide image on a 1080-wide screen gives a
     * ratio of 2.78, which rounds to 3 before IMGUtils.inSampleSize. When both dimensions are over
     * their limits, the larger sample size wins. Any exception returns null.
     */
    private fun getBitmap(decoder: IMGDecoder): Bitmap? {
        return kotlin.runCatching {
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            options.inJustDecodeBounds = true
            decoder.decode(options)
            val width = options.outWidth;
            val height = options.outHeight;
            val reqWidth: Int = XHScreenUtil.getScreenWidth()
            val reqHeight: Int = XHScreenUtil.getScreenHeight() * 5
            if (width > reqWidth) {
                options.inSampleSize =
                    IMGUtils.inSampleSize((width * 1.0f / reqWidth).roundToInt())
            }
            if (height > reqHeight) {
                options.inSampleSize = options.inSampleSize.coerceAtLeast(
                    IMGUtils.inSampleSize((height * 1.0f / reqHeight).roundToInt())
                )
            }
            options.inJustDecodeBounds = false;
            // runCatching is inline, so this `return null` exits getBitmap itself.
            decoder.decode(options) ?: return null
        }.getOrNull()
    }


    /**
     * The name is a random UUID with its dashes removed, plus ".jpg". The directory is the
     * configured imgParentCacheDir, or PPFileUtils.localImageCacheDir when that is null or empty.
     * The file itself is not created here.
     */
    fun getSavedImageFile(): File {
        val fileName = UUID.randomUUID().toString().replace("-", "") + ".jpg"
        val savedImageDir = PhotoPlus.ppConfig()?.imgParentCacheDir
        return File(
            if (savedImageDir.isNullOrEmpty()) PPFileUtils.localImageCacheDir else savedImageDir,
            fileName
        )
    }


    fun saveIMGBitmap(editIMG: IMGView): String? {
        return saveIMGBitmap(editIMG.saveBitmap())
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new cache file and returns its absolute path.
     * Any exception is printed and returns null. The finally block closes the stream even when
     * compress or the file setup throws.
     */
    fun saveIMGBitmap(bitmap: Bitmap): String? {
        var fos: FileOutputStream? = null
        return try {
            // 执行保存
            val savedImageFile = getSavedImageFile()
            XHFileUtil.createOrExistsFile(savedImageFile)

            fos = FileOutputStream(savedImageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            savedImageFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun getBitmap(intent: Intent): Bitmap? {
        return getBitmapBinder(intent)?.bitmap
    }

    internal fun getBitmapBinder(activity: Activity): PPBitmapBinder? {
        return getBitmapBinder(activity.intent)
    }

    internal fun getBitmapBinder(intent: Intent): PPBitmapBinder? {
        // The safe cast returns null when the extra is missing or is not a PPBitmapBinder.
        return intent.extras?.getBinder("pp_bitmap_binder") as? PPBitmapBinder
    }


    internal fun getImageActions(activity: Activity): java.util.ArrayList<Int>? {
        return activity.intent.getIntegerArrayListExtra("pp_image_actions")
    }

    internal fun getImageActionsData(activity: Activity): java.util.ArrayList<PPActionData>? {
        return activity.intent.getParcelableArrayListExtra("pp_image_actions_data")
    }

    internal fun getParentCacheDir(activity: Activity): String? {
        return activity.intent.getStringExtra("pp_parent_cache_dir")
    }

    internal fun getCameraHideMulti(activity: Activity): Boolean {
        return activity.intent.getBooleanExtra("pp_camera_hide_multi", false)
    }

    internal fun getCameraHideExposure(activity: Activity): Boolean {
        return activity.intent.getBooleanExtra("pp_camera_hide_exposure", false)
    }

    internal fun getImageCompleteText(activity: Activity): String? {
        return activity.intent.getStringExtra("pp_image_complete_text");
    }

    internal fun getImageUri(activity: Activity): Uri? {
        return activity.intent.getParcelableExtra("pp_image_uri")
    }

    internal fun getImagePath(activity: Activity): String? {
        return getImagePath(activity.intent);
    }

    internal fun getImagePath(intent: Intent): String? {
        return intent.getStringExtra("pp_image_path")
    }

    /**
     * Defaults to 5 when the extra is absent.
     */
    internal fun getAlbumSelectNum(activity: Activity): Int {
        return activity.intent.getIntExtra(
            "pp_album_select_num",
            5
        )
    }

    internal fun isEditForResult(activity: Activity): Boolean {
        return activity.intent.getBooleanExtra(
            "pp_image_edit_for_result",
            false
        )
    }

    /**
     * Action precedence is: the integer action list from the intent first, then the PPActionData
     * list, then PPConfig.DEF_ACTIONS_DATA when both are null or empty. The remaining fields come
     * straight from intent extras, and the sixth constructor argument is always null.
     */
    fun getPPConfigByAct(
        activity: Activity,
        isUseCameraX: Boolean = false
    ): PPConfig {
        val actionsInt = getImageActions(activity)
        val actionsData = if (actionsInt.isNullOrEmpty()) {
            val aD = getImageActionsData(activity)
            if (aD.isNullOrEmpty()) PPConfig.DEF_ACTIONS_DATA else aD
        } else {
            // Each integer is mapped through PPAction.getPPAction and wrapped in a PPActionData.
            actionsInt.map { actionInt ->
                PPActionData(PPAction.getPPAction(actionInt))
            }
        }
        return PPConfig(
            actionsData,
            getParentCacheDir(activity),
            isUseCameraX,
            getCameraHideMulti(activity),
            getCameraHideExposure(activity),
            null,
            getImageCompleteText(activity),
            getAlbumSelectNum(activity)
        )
    }
}
