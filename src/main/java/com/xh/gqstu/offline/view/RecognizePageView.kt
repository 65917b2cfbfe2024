/*
 * setImage supplies the page and setMaskData the regions; the fit matrix is rebuilt from the view
 * and bitmap sizes before every draw and every touch, so drawing and hit-testing agree after
 * resizes. onDraw maps each region into view space and paints it with a numbered badge. On release
 * a badge hit hands the bean to the edit listener, and update later takes the edited bean back by
 * onlyId; otherwise a hit flips its selection, which maskResultData reads.
 */
package com.xh.gqstu.offline.view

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
import com.xh.common.ext.dp2px
import com.xh.gqstu.offline.bean.RecognizeBean
import java.util.UUID

/**
 * Shows a photographed page fitted into the view with the recognised question regions over it.
 * Regions are kept in bitmap pixels as [left, top, right, bottom]. A tap inside a region takes it
 * in or out of the result; a tap on its corner badge asks for it to be edited.
 */
class RecognizePageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var bitmap: Bitmap? = null
    /**
     * List order is the drawing order and the badge numbering; later regions are painted on top,
     * which is why touches search from the end.
     */
    private val beans = mutableListOf<RecognizeBean>()
    private var editListener: ((RecognizeBean) -> Unit)? = null
    /**
     * Maps bitmap pixels to view pixels, fit-centre.
     */
    private val matrix = Matrix()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f.dp2px().toFloat()
    }
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12f.dp2px().toFloat()
    }
    private val badgeRadius = 12f.dp2px().toFloat()

    /** The regions still taken for the cut images. */
    val maskResultData: List<RecognizeBean>
        get() = beans.filter { it.selectState == RecognizePageMask.SELECTED }

    fun setImage(bmp: Bitmap?) {
        bitmap = bmp
        invalidate()
    }

    /** Replaces the regions with [list], every one taken. */
    fun setMaskData(list: ArrayList<FloatArray>) {
        // Each region gets a fresh random onlyId and its list position as index; the three arrays
        // are separate copies, so editing one leaves the others as they were.
        beans.clear()
        list.forEachIndexed { index, rect ->
            beans.add(
                RecognizeBean(
                    onlyId = UUID.randomUUID().toString(),
                    imgPoints = rect.copyOf(),
                    handPoints = rect.copyOf(),
                    points = rect.copyOf(),
                    selectState = RecognizePageMask.SELECTED,
                    index = index
                )
            )
        }
        invalidate()
    }

    fun setOnEditListener(listener: (RecognizeBean) -> Unit) {
        editListener = listener
    }

    /** Takes the result of the region editor: a deleted region goes, an edited one gets its new area. */
    fun update(bean: RecognizeBean) {
        // Beans are matched by onlyId; one not in the list is ignored.
        val i = beans.indexOfFirst { it.onlyId == bean.onlyId }
        if (i < 0) return
        if (bean.selectState == RecognizePageMask.DELETE) {
            beans.removeAt(i)
        } else {
            // The editor's handPoints become the shown area, and the region is taken again even if
            // it had been left out.
            bean.points = bean.handPoints.copyOf()
            bean.selectState = RecognizePageMask.SELECTED
            beans[i] = bean
        }
        invalidate()
    }

    private fun updateMatrix(bmp: Bitmap): Boolean {
        // A view or bitmap of zero size gives no scale; callers then skip drawing or touching.
        if (width == 0 || height == 0 || bmp.width == 0 || bmp.height == 0) return false
        // Example: view 1080x1920, bitmap 2000x3000: scale = min(0.54, 0.64) = 0.54, the page is
        // 1080x1620 and shifted down by (1920 - 1620) / 2 = 150.
        val scale = minOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - bmp.width * scale) / 2, (height - bmp.height * scale) / 2)
        return true
    }

    /**
     * Scale plus translation keep the rectangle axis-aligned, so mapRect gives the exact view
     * rectangle.
     */
    private fun viewRect(bean: RecognizeBean): RectF {
        val r = RectF(bean.points[0], bean.points[1], bean.points[2], bean.points[3])
        matrix.mapRect(r)
        return r
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (!updateMatrix(bmp)) return
        canvas.drawBitmap(bmp, matrix, null)
        beans.forEachIndexed { i, bean ->
            val r = viewRect(bean)
            val selected = bean.selectState == RecognizePageMask.SELECTED
            // Alpha 0x33 in these ARGB values gives a light translucent fill, blue for taken
            // regions and grey for the others.
            fillPaint.color = if (selected) 0x333684F7 else 0x33000000
            strokePaint.color = if (selected) Color.parseColor("#3684F7") else Color.parseColor("#999999")
            canvas.drawRect(r, fillPaint)
            canvas.drawRect(r, strokePaint)
            badgePaint.color = strokePaint.color
            canvas.drawCircle(r.right, r.top, badgeRadius, badgePaint)
            // The badge shows the list position plus one; shifting the baseline by half of ascent
            // plus descent centres the digits on the badge centre.
            canvas.drawText("${i + 1}", r.right, r.top - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
        }
    }

    /**
     * Only the release is acted on; returning true for every event keeps the gesture coming to
     * this view so the release arrives.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val bmp = bitmap ?: return true
            if (!updateMatrix(bmp)) return true
            // Badges first, so a badge over another region still opens the editor.
            beans.lastOrNull {
                val r = viewRect(it)
                val dx = event.x - r.right
                val dy = event.y - r.top
                // The squared distance is compared with twice the squared radius, so a hit counts
                // within about 1.41 badge radii, about 17 dp for the 12 dp badge.
                dx * dx + dy * dy <= badgeRadius * badgeRadius * 2
            }?.let {
                editListener?.invoke(it)
                return true
            }
            beans.lastOrNull { viewRect(it).contains(event.x, event.y) }?.let {
                // Regions marked DELETE are removed in update, so here a region is either taken or
                // not and a tap flips it.
                it.selectState = if (it.selectState == RecognizePageMask.SELECTED) RecognizePageMask.UNSELECTED
                else RecognizePageMask.SELECTED
                invalidate()
                // Reports the tap as a click for accessibility; the override below exists for that
                // call.
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
