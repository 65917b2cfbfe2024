/*
 * Draws a bitmap scaled to fit the view and centred, and in clip mode draws a clip rectangle over
 * it that touches can move and resize. The clip is kept in bitmap pixels. layoutImage sets
 * imageRect and scale whenever the bitmap or the view size changes, and clipInView uses them to
 * map the clip into view coordinates for drawing and hit tests. resetClip rebuilds the clip when a
 * bitmap or a starting area is set. On a touch down a corner or the inside is picked, and each
 * move turns the finger's view distance into bitmap pixels for drag.
 */
package com.xh.imaging.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.xh.imaging.core.IMGMode

/**
 * Shows a bitmap fitted into the view. In [IMGMode.CLIP] a clip rectangle is drawn over it: dragging
 * a corner resizes it, dragging inside moves it. Rectangles are [left, top, right, bottom] in bitmap
 * pixels.
 */
class IMGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    /**
     * Radius in view pixels around a corner that still counts as grabbing it.
     */
    private val touchSlop = 24 * density
    /**
     * Smallest clip side in view pixels; drag divides it by scale to get bitmap pixels.
     */
    private val minSize = 32 * density
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var bitmap: Bitmap? = null
    /** Where the bitmap is drawn, in view coordinates. */
    private val imageRect = RectF()
    /**
     * View pixels per bitmap pixel, set by layoutImage.
     */
    private var scale = 1f
    /** The clip rectangle in bitmap pixels. */
    private val clip = RectF()
    /**
     * Gesture state set on ACTION_DOWN and cleared on up or cancel; at most one horizontal and one
     * vertical edge flag is true.
     */
    private var moveAll = false
    private var dragLeft = false
    private var dragTop = false
    private var dragRight = false
    private var dragBottom = false
    private var lastX = 0f
    private var lastY = 0f

    /** The clip rectangle to start from; null or unusable means the whole bitmap. */
    var clipArea: FloatArray? = null
        set(value) {
            field = value
            // Without a bitmap resetClip returns at once, and the area is applied later by
            // setImageBitmap.
            resetClip()
            invalidate()
        }

    var mode: IMGMode = IMGMode.NONE
        set(value) {
            field = value
            invalidate()
        }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        // Layout is skipped while the view has no size; onSizeChanged repeats it later.
        layoutImage()
        resetClip()
        invalidate()
    }

    /** The current clip rectangle; without a bitmap, the one that was set (or zeros). */
    fun saveBmpData(): FloatArray {
        if (bitmap == null) {
            // A copy is returned, so the caller can't change the stored area; with no area it is
            // four zeros.
            return clipArea?.copyOf() ?: FloatArray(4)
        }
        return floatArrayOf(clip.left, clip.top, clip.right, clip.bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutImage()
    }

    private fun layoutImage() {
        val bmp = bitmap ?: return
        if (width == 0 || height == 0) return
        // Fit inside: a 2000×3000 bitmap in a 1080×1920 view gives min(0.54, 0.64) = 0.54, an
        // image of 1080×1620, placed 150 pixels from the top.
        scale = minOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        val w = bmp.width * scale
        val h = bmp.height * scale
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    private fun resetClip() {
        val bmp = bitmap ?: return
        val area = clipArea
        clip.set(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        if (area != null && area.size >= 4) {
            // Swapped corners are put in order, e.g. [300, 400, 100, 200] becomes left 100, top
            // 200, right 300, bottom 400.
            val wanted = RectF(minOf(area[0], area[2]), minOf(area[1], area[3]), maxOf(area[0], area[2]), maxOf(area[1], area[3]))
            // intersect trims the area to the bitmap and fails when they don't overlap; an empty
            // result also keeps the whole-bitmap clip.
            if (wanted.intersect(clip) && !wanted.isEmpty) {
                clip.set(wanted)
            }
        }
    }

    private fun clipInView() = RectF(
        imageRect.left + clip.left * scale, imageRect.top + clip.top * scale,
        imageRect.left + clip.right * scale, imageRect.top + clip.bottom * scale
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, null, imageRect, bitmapPaint)
        if (mode != IMGMode.CLIP) return
        val r = clipInView()
        // Top and bottom bands span the full width, and the side bands only the clip's height, so
        // no pixel is shaded twice.
        canvas.drawRect(0f, 0f, width.toFloat(), r.top, shadePaint)
        canvas.drawRect(0f, r.bottom, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, r.top, r.left, r.bottom, shadePaint)
        canvas.drawRect(r.right, r.top, width.toFloat(), r.bottom, shadePaint)
        canvas.drawRect(r, framePaint)
        // Corner handles are 10dp squares centred on each corner.
        val half = 5 * density
        for (x in floatArrayOf(r.left, r.right)) {
            for (y in floatArrayOf(r.top, r.bottom)) {
                canvas.drawRect(x - half, y - half, x + half, y + half, handlePaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bmp = bitmap
        // Outside clip mode, or with no bitmap, touches get the default View handling.
        if (mode != IMGMode.CLIP || bmp == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val r = clipInView()
                val nearLeft = Math.abs(event.x - r.left) <= touchSlop
                // When the clip is narrower than twice the slop, both edges can be near; left
                // wins, and top wins in the same way below.
                val nearRight = !nearLeft && Math.abs(event.x - r.right) <= touchSlop
                val nearTop = Math.abs(event.y - r.top) <= touchSlop
                val nearBottom = !nearTop && Math.abs(event.y - r.bottom) <= touchSlop
                // A corner needs one near edge on each axis; near a single edge only, the touch
                // counts as a move if it lands inside.
                val onCorner = (nearLeft || nearRight) && (nearTop || nearBottom)
                dragLeft = onCorner && nearLeft
                dragRight = onCorner && nearRight
                dragTop = onCorner && nearTop
                dragBottom = onCorner && nearBottom
                moveAll = !onCorner && r.contains(event.x, event.y)
                // Returning false on the down leaves the whole gesture to other views.
                if (!onCorner && !moveAll) return false
                lastX = event.x
                lastY = event.y
                // Keeps a scrolling parent from taking the drag away mid-gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // View distance becomes bitmap distance: at scale 0.5, a 10-pixel finger move is
                // 20 bitmap pixels.
                val dx = (event.x - lastX) / scale
                val dy = (event.y - lastY) / scale
                lastX = event.x
                lastY = event.y
                drag(dx, dy, bmp.width.toFloat(), bmp.height.toFloat())
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveAll = false
                dragLeft = false
                dragTop = false
                dragRight = false
                dragBottom = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    /** Moves the dragged edges (or the whole rectangle) by dx, dy bitmap pixels, inside the bitmap. */
    private fun drag(dx: Float, dy: Float, bw: Float, bh: Float) {
        if (moveAll) {
            // The offset is limited so the rectangle stays inside the bitmap: with left at 100 and
            // dx −150, ox is −100 and left ends at 0.
            val ox = dx.coerceIn(-clip.left, bw - clip.right)
            val oy = dy.coerceIn(-clip.top, bh - clip.bottom)
            clip.offset(ox, oy)
            return
        }
        // Capped by the bitmap size, e.g. 32dp at density 3 is 96 view pixels, which at scale 0.5
        // is 192 bitmap pixels, unless the bitmap is smaller.
        val min = minOf(minSize / scale, bw, bh)
        // Each dragged edge stays within the bitmap and at least min from the opposite edge.
        if (dragLeft) clip.left = clamp(clip.left + dx, 0f, clip.right - min, clip.left)
        if (dragRight) clip.right = clamp(clip.right + dx, clip.left + min, bw, clip.right)
        if (dragTop) clip.top = clamp(clip.top + dy, 0f, clip.bottom - min, clip.top)
        if (dragBottom) clip.bottom = clamp(clip.bottom + dy, clip.top + min, bh, clip.bottom)
    }

    /** value within [lo, hi]; keep when the range is empty (a rectangle already below the minimum size). */
    private fun clamp(value: Float, lo: Float, hi: Float, keep: Float) = if (lo > hi) keep else value.coerceIn(lo, hi)
}
