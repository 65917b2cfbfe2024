/*
 * The bitmap is fitted into the view as imageRect, which layoutImage recomputes whenever the image
 * or the view size changes. clipRect is the crop frame in the same view coordinates and is reset
 * to the whole image on each relayout or mode switch. Touches drag a corner or the whole frame,
 * always clamped inside the image, and saveBitmap maps the frame back to bitmap pixels.
 */
package com.xh.photoplus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/** Shows a bitmap fitted to the view; it can be rotated and, in clip mode, cropped to a dragged frame. */
class IMGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var bitmap: Bitmap? = null
        private set

    /**
     * Setting it either way resets the frame, so entering clip mode always starts with the whole
     * image selected.
     */
    var isClipMode = false
        set(value) {
            field = value
            resetClipRect()
            invalidate()
        }

    private val imageRect = RectF()
    private val clipRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * A 32dp hit radius around corners; it also sets the minimum frame size and the radius of the
     * corner dots.
     */
    private val touchRange = 32 * resources.displayMetrics.density
    private var dragCorner = -1 // 0..3 = left-top, right-top, right-bottom, left-bottom; 4 = whole frame
    private var lastX = 0f
    private var lastY = 0f

    fun setImageBitmap(bmp: Bitmap?) {
        bitmap = bmp
        layoutImage()
    }

    /** Rotates the image 90° clockwise. */
    fun rotate() {
        val bmp = bitmap ?: return
        setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(90f) }, true))
    }

    /** Crops the image to the frame and leaves clip mode. */
    fun clip() {
        // Crops while clip mode is still on; turning it off first would make saveBitmap return the
        // whole image.
        bitmap = saveBitmap()
        isClipMode = false
        layoutImage()
    }

    /** The current image; in clip mode only the part inside the frame. */
    fun saveBitmap(): Bitmap {
        val bmp = checkNotNull(bitmap) { "IMGView has no image" }
        if (!isClipMode || imageRect.isEmpty) return bmp
        // Bitmap pixels per view pixel. A 4000-wide image fitted into 1080 px gives about 3.7, so
        // a frame starting 108 px into the image starts at bitmap x 400.
        val scale = bmp.width / imageRect.width()
        val x = ((clipRect.left - imageRect.left) * scale).roundToInt().coerceIn(0, bmp.width - 1)
        val y = ((clipRect.top - imageRect.top) * scale).roundToInt().coerceIn(0, bmp.height - 1)
        // The clamps keep the region inside the bitmap and at least 1 px in size, because
        // createBitmap throws otherwise.
        val w = (clipRect.width() * scale).roundToInt().coerceIn(1, bmp.width - x)
        val h = (clipRect.height() * scale).roundToInt().coerceIn(1, bmp.height - y)
        return Bitmap.createBitmap(bmp, x, y, w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        layoutImage()
    }

    private fun layoutImage() {
        val bmp = bitmap
        if (bmp == null || width == 0 || height == 0) {
            imageRect.setEmpty()
        } else {
            // Fit-center: a 4000x3000 image in a 1080x1920 view scales by 0.27 to 1080x810 and is
            // placed at (0, 555, 1080, 1365).
            val scale = minOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
            val w = bmp.width * scale
            val h = bmp.height * scale
            imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        }
        resetClipRect()
        invalidate()
    }

    private fun resetClipRect() {
        clipRect.set(imageRect)
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, null, imageRect, paint)
        if (!isClipMode) return
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(140, 0, 0, 0)
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, clipRect.top, paint)
        canvas.drawRect(imageRect.left, clipRect.bottom, imageRect.right, imageRect.bottom, paint)
        canvas.drawRect(imageRect.left, clipRect.top, clipRect.left, clipRect.bottom, paint)
        canvas.drawRect(clipRect.right, clipRect.top, imageRect.right, clipRect.bottom, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2 * resources.displayMetrics.density
        paint.color = Color.WHITE
        canvas.drawRect(clipRect, paint)
        // Ends with the paint opaque white in fill style. The same paint draws the bitmap in the
        // next frame, and its alpha would otherwise dim the image.
        paint.style = Paint.Style.FILL
        corners().forEach { canvas.drawCircle(it[0], it[1], touchRange / 4, paint) }
    }

    private fun corners() = listOf(
        floatArrayOf(clipRect.left, clipRect.top), floatArrayOf(clipRect.right, clipRect.top),
        floatArrayOf(clipRect.right, clipRect.bottom), floatArrayOf(clipRect.left, clipRect.bottom)
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClipMode || imageRect.isEmpty) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The first corner within touchRange on both axes wins. Otherwise a touch inside
                // the frame drags the whole frame.
                dragCorner = corners().indexOfFirst { abs(it[0] - x) < touchRange && abs(it[1] - y) < touchRange }
                if (dragCorner == -1 && clipRect.contains(x, y)) dragCorner = 4
                lastX = x
                lastY = y
                // Returning false on a miss means the move events of that gesture do not arrive
                // here.
                return dragCorner != -1
            }
            MotionEvent.ACTION_MOVE -> {
                moveFrame(x - lastX, y - lastY)
                lastX = x
                lastY = y
                invalidate()
            }
        }
        return true
    }

    private fun moveFrame(dx: Float, dy: Float) {
        val min = touchRange * 2
        val r = clipRect
        when (dragCorner) {
            0 -> { r.left += dx; r.top += dy }
            1 -> { r.right += dx; r.top += dy }
            2 -> { r.right += dx; r.bottom += dy }
            3 -> { r.left += dx; r.bottom += dy }
            4 -> r.offset(
                dx.coerceIn(imageRect.left - r.left, imageRect.right - r.right),
                dy.coerceIn(imageRect.top - r.top, imageRect.bottom - r.bottom)
            )
        }
        // The edges are then held inside the image, with at least min between opposite edges.
        // maxOf and minOf keep each range valid when the image itself is smaller than min. For
        // example, at density 3 min is 192 px, so with right at 500 the left edge stops at 308.
        r.left = r.left.coerceIn(imageRect.left, maxOf(imageRect.left, r.right - min))
        r.top = r.top.coerceIn(imageRect.top, maxOf(imageRect.top, r.bottom - min))
        r.right = r.right.coerceIn(minOf(imageRect.right, r.left + min), imageRect.right)
        r.bottom = r.bottom.coerceIn(minOf(imageRect.bottom, r.top + min), imageRect.bottom)
    }
}
