/*
 * A FrameLayout that fills itself with a theme background and, when enabled, draws ruled lines
 * over it. Construction reads a mode from the first attribute of the QTHandWritingBgFrameLayout
 * styleable, picks a line spacing for that mode, builds the line paint and applies the theme held
 * in type. onLayout caches the view size, and onDraw combines that size with the spacing to draw
 * horizontal lines in reply mode or a grid in revise mode. setDrawBack and setBlack change the
 * state onDraw reads and request a redraw, so the lines follow the latest toggle and theme.
 */
package com.xh.gqstu.addition.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.xh.gqstu.R
import com.xh.questiontype.utils.QTLogUtils
import com.xh.questiontype.utils.QTUtils
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil

class BgHandWrittingFrameLayout : FrameLayout
{
    private val TAG = "BgHandWrittingFrameLayout"
    // Mode values matched against the styled attribute; 0 (reply) is also the default when the
    // attribute is absent.
    private val REPLY_BG_TYPE = 0
    private val REVISE_BG_TYPE = 1

    //是否显示 背景线
    private var drawBack: Boolean = false

    //背景 的样式
    private var mCurBgType: Int = 0

    //高度 宽度
    private var mHWHeight: Int = 0
    // Width and height are copied in onLayout and stay 0 until the first layout that reports a
    // change; onDraw draws nothing while either is 0.
    private var mHWWidth: Int = 0

    // 行间距
    private var mHWLineSpacing: Int = 0

    // 左右间距
    private var mHWPadding: Int = 0

    // 绘制背景线的画笔
    private var mHWPaint: Paint? = null

    // 背景主题
    private var type: Int = 0

    // All three constructors go through initView; this one passes null attributes, so the mode
    // falls back to the reply default unless the theme supplies it.
    constructor(context: Context) : super(context)
    {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        initView(context, attrs)
    }

    // Clears the will-not-draw flag first, because a FrameLayout otherwise skips onDraw and no
    // lines would appear. It must run before any drawing, since it sets the spacing and creates
    // the paint that the draw methods dereference with !!.
    fun initView(context: Context, attrs: AttributeSet?)
    {
        //没有背景 为true 否者绘制ondraw
        setWillNotDraw(false)
        val array = context.obtainStyledAttributes(attrs, R.styleable.QTHandWritingBgFrameLayout)
        //获取布局显示值
        mCurBgType = array.getInt(0, REPLY_BG_TYPE)
        // Recycled right after the single read, so the typed array must not be used past this
        // point.
        array.recycle()

        // With the flag set, the fixed 56 or 48 is multiplied by the adaptation ratio and
        // truncated, so a ratio of 1.5 gives 84 px; otherwise the value is converted as dp. A mode
        // other than reply or revise leaves the spacing at 0, which makes both draw methods return
        // early.
        val newVersionCreateNote = TextViewAdaptationUtil.isNoteCreatedNewVersion()
        if (mCurBgType === REPLY_BG_TYPE)
        {
            //回复
            mHWLineSpacing = if (newVersionCreateNote)
                (56 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            else
                DensityUtil.dp2px(56f)
        }
        else if (mCurBgType === REVISE_BG_TYPE)
        {
            ///订
            mHWLineSpacing = if (newVersionCreateNote)
                (48 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            else
                DensityUtil.dp2px(48f)
        }

        //描边宽度
        val hwBgPaintStrokeWidth: Int = resources.getDimensionPixelSize(R.dimen.qt_handwriting_bg_stroke_width)
        // Stroke style makes drawLine use the stroke width; the color and width set here are
        // overwritten by setType below for known themes.
        mHWPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
        mHWPaint!!.style = Paint.Style.STROKE
        mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat()
        mHWPaint!!.color = resources.getColor(R.color.hand_writing_bg_paint_color)

        // Applies the theme stored in type, which is WHITE (0) at construction.
        setType()
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    {
        super.onLayout(changed, left, top, right, bottom)

        // Size is refreshed only when the bounds changed, so repeated layouts of the same size
        // keep the cached values.
        if (changed)
        {
            mHWWidth = width
            mHWHeight = height
        }
    }

    /**
     * Control whether to display background lines
     *
     * @param drawBack
     */
    fun setDrawBack(drawBack: Boolean)
    {
        // Invalidating makes onDraw run again, so the lines appear or vanish at once.
        this.drawBack = drawBack
        this.invalidate()
    }

    // Stores the theme code, reapplies the background and paint, then invalidates so the lines are
    // redrawn in the new color. Codes outside 0..10 only reset the stroke width and leave the
    // background and color as they were.
    fun setBlack(type: Int)
    {
        this.type = type
        setType()
        this.invalidate()

    }

    private fun setType()
    {
        // The width is reset to the full dimension on every call, so switching from a halving
        // theme back to WHITE, BLACK or YUEBAI restores full thickness.
        val hwBgPaintStrokeWidth: Int = resources.getDimensionPixelSize(R.dimen.qt_handwriting_bg_stroke_width)
        if (mHWPaint != null)
        {
            mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat()
        }

        when (type)
        {
            // WHITE, BLACK and YUEBAI keep the full stroke width, while every theme from BILUO on
            // shares one line color resource at half width.
            WHITE ->
            {
                setBackgroundResource(R.color.color_f8f7f6)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
            }

            BLACK ->
            {
                setBackgroundResource(R.color.color_333333)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_29ffffff)
            }
            YUEBAI ->
            {
                // YUEBAI is the only theme that uses a drawable rather than a color resource as
                // its background.
                setBackgroundResource(R.drawable.back_yuebai)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.qt_color_c8c8c8)
            }
            BILUO ->
            {
                setBackgroundResource(R.color.color_d2e0f2)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    // Halves the freshly reset width; for example, a 2 px dimension becomes 1 px.
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            BOSHI ->
            {
                setBackgroundResource(R.color.color_ecbb89)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            SONGLV ->
            {
                setBackgroundResource(R.color.color_c0d4cd)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            SHENHAI ->
            {
                setBackgroundResource(R.color.color_406f95)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            DINGXIANG ->
            {
                setBackgroundResource(R.color.color_a0abca)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            JIAOTANG ->
            {
                setBackgroundResource(R.color.color_9b5a42)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }

            QINGCAO ->
            {
                setBackgroundResource(R.color.color_8ea26e)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }
            HUANZI ->
            {
                setBackgroundResource(R.color.color_7a6ea2)
                if (mHWPaint != null)
                    mHWPaint!!.color = resources.getColor(R.color.color_F0F0F0)
                if (mHWPaint != null)
                    mHWPaint!!.strokeWidth = hwBgPaintStrokeWidth.toFloat() / 2
            }


        }


    }

    // Returns the last code passed to setBlack, or 0 if it was never called.
    fun getType(): Int
    {
        return type
    }

    // The superclass draws the background first and the lines go over it; nothing more is drawn
    // before layout has cached a non-zero size or while drawBack is false.
    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
        if (mHWWidth == 0 || mHWHeight == 0)
        {
            return
        }
        // When debug logging is on, the size and mode are logged on every draw, and any mode other
        // than reply is labelled revise.
        if (QTUtils.IS_DEBUG)
        {
            QTLogUtils.i(TAG, "mHWWidth = [" + mHWWidth + "], mHWHeight = [" + mHWHeight + "], " + "mCurBgType = [" + (if (mCurBgType === REPLY_BG_TYPE) "REPLY_BG_TYPE" else "REVISE_BG_TYPE") + "]")
        }

        if (!drawBack)
        {
            return
        }
        if (mCurBgType === REPLY_BG_TYPE)
        {
            onDrawReplyBg(canvas)
        }
        else if (mCurBgType === REVISE_BG_TYPE)
        {
            onDrawReviseBg(canvas)
        }
    }


    // Draws horizontal rules at every multiple of the spacing that fits in the height, starting
    // one spacing below the top.
    private fun onDrawReplyBg(canvas: Canvas)
    {
        if (mHWLineSpacing <= 0)
        {
            return
        }
        //高度 ÷ 间隙 = 横线条数
        val horizontalLineCount = mHWHeight / mHWLineSpacing
        // Integer division drops the remainder: a height of 300 with spacing 56 gives 5 lines at y
        // 56 through 280. A height below the spacing gives 0, and the range 1..0 draws nothing.
        for (i in 1..horizontalLineCount)
        {
            val x1 = mHWPadding.toFloat()
            val y: Float = (i * mHWLineSpacing).toFloat()
            val x2: Float = (mHWWidth - mHWPadding).toFloat()
            canvas.drawLine(x1, y, x2, y, mHWPaint!!)
        }
    }


    // Draws a grid, first vertical lines across the width and then horizontal lines down the
    // height, each ending mHWPadding short of the edges.
    private fun onDrawReviseBg(canvas: Canvas)
    {
        if (mHWLineSpacing <= 0)
        {
            return
        }

        // A width of 200 with spacing 48 gives 4 vertical lines at x 48, 96, 144 and 192. No line
        // sits on the left or top edge, because counting starts at 1.
        val verticalLineCount = mHWWidth / mHWLineSpacing
        val horizontalLineCount = mHWHeight / mHWLineSpacing

        val lineStopVal = mHWHeight - mHWPadding
        for (i in 1..verticalLineCount)
        {
            val x: Float = (i * mHWLineSpacing).toFloat()
            val y1 = mHWPadding.toFloat()
            val y2: Float = (lineStopVal).toFloat()
            canvas.drawLine(x, y1, x, y2, mHWPaint!!)
        }


        val lineStopVal2 = mHWWidth - mHWPadding
        for (i in 1..horizontalLineCount)
        {
            val x1 = mHWPadding.toFloat()
            val y: Float = (i * mHWLineSpacing).toFloat()
            val x2: Float = (lineStopVal2).toFloat()
            canvas.drawLine(x1, y, x2, y, mHWPaint!!)
        }
    }


    // Theme codes accepted by setBlack and matched in setType.
    companion object
    {
        private const val WHITE = 0
        private const val BLACK = 1
        private const val YUEBAI = 2
        private const val BILUO = 3
        private const val BOSHI = 4
        private const val SONGLV = 5
        private const val SHENHAI = 6
        private const val DINGXIANG = 7
        private const val JIAOTANG = 8
        private const val QINGCAO = 9
        private const val HUANZI = 10
    }
}
