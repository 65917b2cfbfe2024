/*
 * Draws a horizontally scrollable line chart of either one series with an average-score line, or
 * two series sharing one y scale, with a striped background, grid, axis labels, a legend and
 * tappable points. setData or setStuData copies beans into mData, derives the y floor, mark counts
 * and unit sizes, then turns each item into an unscrolled screen Point. onDraw adds the shared
 * xOffsetDistance to every x and clips each polyline at the visible window edges. Drags and flings
 * change xOffsetDistance within 0 and the offset that puts the last point at the right edge, and a
 * snap after release rounds it to a whole x step. Each draw rebuilds the tap targets and matching
 * bean lists that tap handling reads, so a tap only sees what was last drawn.
 */
package com.xh.gqstu.statistic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.utils.Utils;
import com.xh.gqstu.R;
import com.xh.gqstu.statistic.bean.DataStatisticBean;
import com.xh.gqstu.statistic.bean.StudentDataStatisticWorkBean;
import com.xh.gqstu.statistic.bean.StudentDataType;
import com.xh.view.ToastUtil;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.DensityUtil;
import com.xh.xhcore.common.util.XHSPUtil;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a nested-scrolling child: drag distances are reported to a nested-scrolling parent
 * through the helper, while the view itself consumes every touch event for horizontal scrolling.
 */
public class ChartWidget extends View implements NestedScrollingChild {
    private NestedScrollingChildHelper mScrollingChildHelper;

    /**
     * Told false on ACTION_DOWN and true on ACTION_UP, so the owner learns when a touch on the
     * chart starts and ends.
     */
    private IDataStatisticChildTouchListener mChildTouchListener;

    /**
     * Replaces the range label drawn at the end of the x axis; the textRect bounds that drawText
     * uses to place that label are not re-measured here.
     */
    public void setWorkRange(String thirdDay) {
        this.recentThirdy = thirdDay;
        invalidate();
    }


    /**
     * Beans from setStuData in the caller's order; in two-series mode drawDataPoint reads them by
     * the index of a point in mPoints.
     */
    private List<StudentDataStatisticWorkBean.TrendBean> trendBeans;

    /**
     * Legend icons from XML; drawDescribe draws nothing unless both are set.
     */
    private Drawable studentImg, classImg;
    private String studentText = "", classText = "";
    private int studentTextColor, classTextColor;
    private float describeSize;
    private float horizontalPadding;
    private float describeTopMargin;
    /**
     * True after setStuData and false after setData; chooses which bean list and which listener
     * taps use, and whether the average label is drawn.
     */
    private boolean isTwoLine;

    /**
     * Snap animator; dxOldUpdateValue keeps its value from the previous frame so each frame adds
     * only the change since then.
     */
    private ValueAnimator dxValueAnimator;
    private float dxOldUpdateValue;

    /**
     * Set by onScroll only when a drag actually moved the chart, true when the finger moved left;
     * decides which way the snap rounds.
     */
    private boolean isLeftScroll;
    private GestureDetector mGestureDetector;
    private Paint describePaint;


    /**
     * Turns gestures into changes of xOffsetDistance: taps go to hit testing, while drags and
     * flings move the chart only when there are more than 31 points.
     */
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleClickEvent(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Every drag is reported to the nested-scrolling parent before any check, horizontal
            // distance as consumed and vertical as unconsumed, so an enclosing container can still
            // scroll vertically.
            dispatchNestedScroll((int) distanceX, 0, 0, (int) distanceY, new int[2]);
            if (mPoints.size() <= 31) {
                return false;
            }
            // GestureDetector reports distanceX as previous minus current x, so a negative value
            // is a rightward finger move that pushes content right; an offset at or above 0 would
            // show space before the first point, so it is pinned to 0.
            if (distanceX < 0 && xOffsetDistance >= 0) {
                xOffsetDistance = 0;
                modifyPointX();
                invalidate();
                return false;
            } else if (distanceX > 0 && (mPoints.get(mPoints.size() - 1).x + (xOffsetDistance - distanceX) <= originPoint.x + xUnit * 31)) {
                xOffsetDistance = float2Int(originPoint.x + xUnit * 31 - mPoints.get(mPoints.size() - 1).x);
                modifyPointX();
                invalidate();
                return false;
            }
            // Only an unclamped move records direction and shifts the offset; distanceX is
            // subtracted because a positive distance must move content left.
            isLeftScroll = distanceX > 0;
            xOffsetDistance = xOffsetDistance - distanceX;
            modifyPointX();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored while everything fits; the flag makes ACTION_UP delay the snap
            // until the fling animation has run.
            if (mPoints.size() <= 31) {
                return false;
            }
            isFling = true;
            // Velocity in px/s is divided by 100 and scaled by factor 0.5, so a 2000 px/s fling
            // starts at 10 px added per animation frame.
            flyingTouch(velocityX / 100 * factor);
            return true;
        }
    };


    Paint yPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint xPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint contentXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint contentYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint pPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint twoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint twoLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint avgScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Half of ascent plus descent; subtracting it from a y centres text vertically on that y, as
     * done for the y-axis labels.
     */
    private float textOffset = 0;
    private float textYGap = dp2px(12);
    private Rect textRect = new Rect();
    /**
     * Label drawn at the right end of the x axis, set by setWorkRange, setData or the stored
     * preference read in init.
     */
    private String recentThirdy = "";
    /**
     * Pixel width of one x step; onRefreshXYPath recomputes it as the x-axis width over xMarkNum,
     * so this default holds only before data arrives.
     */
    private float xUnit = dp2px(70);
    /**
     * Pixel height of one y row; each row stands for 10 data units, so one unit is yUnit / 10
     * pixels.
     */
    private float yUnit = dp2px(48);
    /**
     * All beans of the current mode; sorted in place whenever a compare mode is applied, and left
     * sorted by x.
     */
    private List<AbstractData> mData = new ArrayList<>();
    /**
     * First-series screen positions before scrolling; xOffsetDistance is added at draw time.
     */
    private List<Point> mPoints = new ArrayList<>();
    private List<Point> mTwoLinePoints = new ArrayList<>();
    /**
     * Tap squares rebuilt on every draw in right-to-left point order; entry i pairs with entry i
     * of tempTrend or tempStuTrend.
     */
    private List<Rect> clickableBounds = new ArrayList<>();
    private List<Rect> clickTwoAbleBounds = new ArrayList<>();
    private Path mXPath = new Path();
    private Path mYPath = new Path();
    private Path linePath = new Path();
    private Path twoLinePath = new Path();
    public static final float DEFAULT_PADDING = XhBaseApplication.getXhBaseApplication().getResources().getDimension(R.dimen.dp_80);
    private static final float RIGHT_PADDING_REDRESS = XhBaseApplication.getXhBaseApplication().getResources().getDimension(R.dimen.dp_25);
    /**
     * Pixel position where the axes cross, fixed in init; points, grid lines, stripes and labels
     * are all placed relative to it.
     */
    private Point originPoint = new Point();

    /**
     * Y value at the bottom axis after rounding down to a multiple of ten; it is also the first
     * y-axis label.
     */
    private int mYMinValue;
    /**
     * xOffset and yOffset are the data values mapped to the origin; they are subtracted before
     * scaling to pixels.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * xMarkNum is the number of x steps across the visible width, at most X_MARK_MAX_NUM; yMarkNum
     * is the number of 10-unit grid rows.
     */
    private int xMarkNum = 0;
    private int yMarkNum = 0;
    private static final int MAX_Y_MARK_NUM = 10;
    private final int X_MARK_MAX_NUM = 31;
    /**
     * Clipped ends of each polyline, set unscrolled by setBounds and moved to the window edges by
     * modifyPointX.
     */
    private Point visiableFisrtPoint = new Point();
    private Point visiableLastPoint = new Point();
    private Point visiableTwoFisrtPoint = new Point();
    private Point visiableTwoLastPoint = new Point();
    /**
     * Horizontal scroll in pixels: 0 shows the first point at the origin, negative values move
     * content left.
     */
    private float xOffsetDistance = 0;
    private final float factor = 0.5f;
    private boolean isFling = false;
    /**
     * Half the side of each square tap target around a point: 15dp passed through float2Int.
     */
    int area;
    /**
     * Mean of avgScore over setData's beans, kept to one decimal; 0 hides the average line.
     */
    private float avgScore = 0;
    private ValueAnimator valueAnimator;

    public void setmOnPointClickListener(IChartWidgetPointClickListener mOnPointClickListener) {
        this.mOnPointClickListener = mOnPointClickListener;
    }

    public void setmChildTouchListener(IDataStatisticChildTouchListener mChildTouchListener) {
        this.mChildTouchListener = mChildTouchListener;
    }

    private Paint avgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen y of the average line, set by onRefreshXYPath.
     */
    private int mAvgLineY = 0;
    private Paint mAvgTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StudentDataType studentDataType = null;
    /**
     * Beans of the points drawn in the last frame, added in the same right-to-left loop as the tap
     * squares so one index reads both.
     */
    private List<DataStatisticBean.TrendListBean> tempTrend = new ArrayList<>();
    private List<StudentDataStatisticWorkBean.TrendBean> tempStuTrend = new ArrayList<>();

    private List<DataStatisticBean.TrendListBean> trendListBeans;


    /**
     * Snaps the offset to a multiple of xUnit after release. Java's % keeps the sign of the
     * dividend, so for offsets at or below 0 the remainder lies in (-xUnit, 0] and the first
     * branch yields -remainder. Example: xUnit 70, offset -100, remainder -30; without a leftward
     * drag dx is 30 and the offset moves to -70.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float offsetRemainder = xOffsetDistance % xUnit;
            float rightAdsorptionScroll = xUnit / 2;
            float dx;
            if (!isLeftScroll) {
                dx = offsetRemainder > rightAdsorptionScroll ? xUnit - offsetRemainder : -offsetRemainder;
            } else {
                // After a leftward drag, a remainder within half a step snaps back right by its
                // size, while a larger one continues left: remainder -50 gives 50 - 70 = -20,
                // taking -120 to -140.
                dx = isLeftScroll ? (Math.abs(offsetRemainder) > rightAdsorptionScroll ? (Math.abs(offsetRemainder) - xUnit) : Math.abs(offsetRemainder)) : 0;
            }
            adsorptionScroll(dx);
        }
    };

    /**
     * 吸附滑动
     *
     * @param dx
     */
    private void adsorptionScroll(float dx) {
        // No movement needed, so no animation; a running snap is replaced by the new one.
        if (dx == 0) return;
        if (dxValueAnimator != null && dxValueAnimator.isRunning()) {
            dxValueAnimator.cancel();
        }
        dxOldUpdateValue = Math.abs(dx);
        // Animates the distance still to travel from |dx| to 0 over 300 ms; each frame moves the
        // offset by the drop since the previous frame, signed like dx, so the frames sum to dx.
        dxValueAnimator = ValueAnimator.ofFloat(Math.abs(dx), 0);
        dxValueAnimator.setInterpolator(new AccelerateInterpolator());
        dxValueAnimator.addUpdateListener(animation -> {
            float updateValue = (float) animation.getAnimatedValue();
            float updateOffsetDistance = dx < 0 ? updateValue - dxOldUpdateValue : dxOldUpdateValue - updateValue;
            // 左滑在最左侧的时候，以及右滑到最右侧时，停止滚动
            if (updateValue > 0 && xOffsetDistance >= 0) {
                xOffsetDistance = 0;
                modifyPointX();
                invalidate();
                dxValueAnimator.cancel();
                return;
            } else if (updateValue < 0 && (mPoints.get(mPoints.size() - 1).x + (xOffsetDistance + updateValue) <= originPoint.x + xUnit * 31)) {
                xOffsetDistance = float2Int(originPoint.x + xUnit * 31 - mPoints.get(mPoints.size() - 1).x);
                modifyPointX();
                invalidate();
                dxValueAnimator.cancel();
                return;
            }

            xOffsetDistance = xOffsetDistance + updateOffsetDistance;
            dxOldUpdateValue = updateValue;

            modifyPointX();
            invalidate();
        });
        dxValueAnimator.setDuration(300);
        dxValueAnimator.start();
    }

    /**
     * 惯性减速滑动
     *
     * @param initialVelocity
     */
    private void flyingTouch(final float initialVelocity) {
        // Replaces any running fling. The animated value is a per-frame step decaying from the
        // start velocity to 0 over 500 ms, so the distance covered depends on how many frames run.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(initialVelocity, 0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float currentVelocity = (float) animation.getAnimatedValue();

            // Positive steps move content right; at an offset of 0 the offset is pinned and the
            // fling stops.
            if (currentVelocity > 0 && xOffsetDistance >= 0) {
                xOffsetDistance = 0;
                modifyPointX();
                invalidate();
                valueAnimator.cancel();
                return;
            } else if (currentVelocity < 0 && (mPoints.get(mPoints.size() - 1).x + (xOffsetDistance + currentVelocity) <= originPoint.x + xUnit * 31)) {
                xOffsetDistance = float2Int(originPoint.x + xUnit * 31 - mPoints.get(mPoints.size() - 1).x);
                modifyPointX();
                invalidate();
                valueAnimator.cancel();
                return;
            }

            xOffsetDistance = xOffsetDistance + currentVelocity;
            modifyPointX();
            invalidate();
        });
        valueAnimator.setDuration(500);//500ms手指抬起后滚动动画时长
        valueAnimator.start();
    }

    /**
     * Rounds half-up to one decimal through a BigDecimal of the float's exact binary value:
     * 85.666f gives 85.7; 0 returns at once.
     */
    public float get1PointFloat(float pointFloat) {
        if (0.0f == pointFloat) return 0.0f;
        BigDecimal b = new BigDecimal(pointFloat);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public ChartWidget(Context context) {
        this(context, null);
    }

    public ChartWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        area = float2Int(dp2px(15));

        // The helper must exist before touch handling calls the nested-scroll methods. initAttr
        // runs before init because init sets describePaint's size from describeSize.
        getScrollingChildHelper();
        initAttr(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The origin sits DEFAULT_PADDING in from the left; its y is the y-axis height plus 100dp
        // less DEFAULT_PADDING, and the x labels and legend are drawn below it within the height
        // onMeasure sets.
        originPoint.x = float2Int(DEFAULT_PADDING);
        originPoint.y = float2Int((int) getYHeight() + (int) dp2px(100) - DEFAULT_PADDING);
        this.mGestureDetector = new GestureDetector(getContext(), this.mOnGestureListener);
        xPaint.setColor(getResources().getColor(R.color.color_e3e3e3));
        yPaint.setColor(context.getResources().getColor(R.color.color_e3e3e3));
        xPaint.setStrokeWidth(1);
        yPaint.setStrokeWidth(1);

        contentXPaint.setColor(getResources().getColor(R.color.color_EFF0F1));
        contentYPaint.setColor(context.getResources().getColor(R.color.color_EFF0F1));
        contentXPaint.setStrokeWidth(1);
        contentYPaint.setStrokeWidth(1);

        linePaint.setStrokeWidth(DensityUtil.dp2px(3));

        twoLinePaint.setStrokeWidth(DensityUtil.dp2px(3));

        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        twoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pContentPaint.setColor(context.getResources().getColor(R.color.color_white));
        pContentPaint.setStyle(Paint.Style.FILL);

        avgScorePaint.setStrokeWidth(0.5f);
        avgScorePaint.setColor(context.getResources().getColor(R.color.color_f87116));
        mAvgTextPaint.setColor(context.getResources().getColor(R.color.color_f87116));
        mAvgTextPaint.setTextSize(DensityUtil.sp2px(16));

        mBackWhitePaint.setColor(Color.WHITE);
        mBackGrayPaint.setColor(getResources().getColor(R.color.color_fcfc));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(16));
        textPaint.setColor(context.getResources().getColor(R.color.color_c6c6c6));
        // Ascent and descent give textOffset; the bounds of recentThirdy are measured as it is
        // now, before the stored range below may replace it, and drawText uses their height to
        // place the range label.
        textPaint.getFontMetrics(fontMetrics);
        textOffset = (fontMetrics.ascent + fontMetrics.descent) / 2;
        textPaint.getTextBounds(recentThirdy, 0, this.recentThirdy.length(), textRect);

        describePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        describePaint.setTextSize(describeSize);

        // A non-empty stored range text from preferences replaces the initial label.
        String workRange = XHSPUtil.get("class_datastatistic_work_range", "");
        if (!TextUtils.isEmpty(workRange)) {
            recentThirdy = workRange;
        }

    }

    /**
     * Reads legend icons, texts, colours and spacing from the ChartWidget styleable; the student
     * colour also paints the first series and the class colour the second.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartWidget);
        studentImg = ta.getDrawable(R.styleable.ChartWidget_student_dot);
        classImg = ta.getDrawable(R.styleable.ChartWidget_class_dot);

        // A missing string becomes "" so drawDescribe always measures and draws a non-null text.
        studentText = TextUtils.isEmpty(ta.getString(R.styleable.ChartWidget_student_des)) ? "" : ta.getString(R.styleable.ChartWidget_student_des);
        classText = TextUtils.isEmpty(ta.getString(R.styleable.ChartWidget_class_des)) ? "" : ta.getString(R.styleable.ChartWidget_class_des);

        studentTextColor = ta.getColor(R.styleable.ChartWidget_student_des_color, ContextCompat.getColor(context, R.color.color_2fad94));
        classTextColor = ta.getColor(R.styleable.ChartWidget_class_des_color, ContextCompat.getColor(context, R.color.color_FFBDC5CE));

        describeSize = ta.getDimension(R.styleable.ChartWidget_describe_text_size, getResources().getDimension(R.dimen.sp_16));
        horizontalPadding = ta.getDimension(R.styleable.ChartWidget_describe_padding_h, getResources().getDimension(R.dimen.dp_32));
        describeTopMargin = ta.getDimension(R.styleable.ChartWidget_describe_margin_top, getResources().getDimension(R.dimen.dp_15));

        linePaint.setColor(studentTextColor);
        pPaint.setColor(studentTextColor);
        twoLinePaint.setColor(classTextColor);
        twoPaint.setColor(classTextColor);
        ta.recycle();
    }

    /**
     * y轴的高度
     *
     * @return
     */
    private float getYHeight() {
        // Fixed y-axis height from dp_224, independent of the view's measured height.
        return getResources().getDimension(R.dimen.dp_224);
    }

    /**
     * x轴的长度
     *
     * @return
     */
    private float getXWidth() {
        // Based on the screen width, not the view's own width: the screen minus left and right
        // padding plus a right correction.
        return (XHScreenUtil.getScreenWidth() - DEFAULT_PADDING * 2 + RIGHT_PADDING_REDRESS);
    }

    /**
     * x轴的全长
     *
     * @return
     */
    private float getXAllLength() {
        // Drawn length of the x axis for the current data; 0 until a data set has been processed.
        return (xUnit * xMarkNum);
    }

    /**
     * Tap callback for single-series mode; x and y are the tap position in view coordinates.
     */
    public interface IChartWidgetPointClickListener {
        void onPointClick(DataStatisticBean.TrendListBean info, float x, float y);
    }

    /**
     * Tap callback for two-series mode, given the bean of the tapped column.
     */
    public interface IChartWidgetTwoLinePointClickListener {
        void onPointClick(StudentDataStatisticWorkBean.TrendBean info, float x, float y);

    }

    private IChartWidgetPointClickListener mOnPointClickListener;
    private IChartWidgetTwoLinePointClickListener mOnPointTwoLinePointClickListener;

    public void setmOnPointTwoLinePointClickListener(IChartWidgetTwoLinePointClickListener mOnPointClickListener) {
        this.mOnPointTwoLinePointClickListener = mOnPointClickListener;
    }

    /**
     * Switches to two-series mode. Each bean is tagged with the data type and its 1-based position
     * before going into mData, then ranges, units and points are rebuilt.
     */
    public void setStuData(List<StudentDataStatisticWorkBean.TrendBean> trendBeanList, StudentDataType studentDataType) {
        this.isTwoLine = true;
        this.trendBeans = trendBeanList;
        mData.clear();
        xOffsetDistance = 0;
        for (int is = 0; is < trendBeanList.size(); is++) {
            StudentDataStatisticWorkBean.TrendBean trendBean = trendBeanList.get(is);
            trendBean.setStudentDataType(studentDataType);
            trendBean.setxFlag(is + 1);
            mData.add(trendBean);
        }


        handleDoubleRawData();
        getAllPoints();

        // With more than 32 points the chart starts scrolled to the end: 40 points whose x values
        // step by one put the last point at origin + 39 steps, and an offset of -8 steps brings it
        // to origin + 31 steps, the same right edge the scroll clamps use.
        if (mPoints.size() > 32) {
            xOffsetDistance = -(mPoints.size() - 32) * xUnit;
        } else {
            xOffsetDistance = 0;
        }

        invalidate();
    }


    /**
     * @param trendListBean
     * @param isWeek        时间范围文字
     */
    public void setData(List<DataStatisticBean.TrendListBean> trendListBean, String isWeek) {
        // Single-series mode; isWeek becomes the range label. Each bean gets its 1-based position
        // as time flag, and its avgScore is summed: 80, 85 and 92 give 257 / 3 = 85.67, stored as
        // 85.7.
        this.isTwoLine = false;
        recentThirdy = isWeek;
        trendListBeans = trendListBean;
        mData.clear();
        xOffsetDistance = 0;
        float avgCount = 0;
        for (int is = 0; is < trendListBean.size(); is++) {
            DataStatisticBean.TrendListBean trendListBean1 = trendListBean.get(is);
            trendListBean1.setTimeFlag(is + 1);
            avgCount += trendListBean1.getAvgScore();
            mData.add(trendListBean1);
        }
        // An empty list gives 0, which avoids dividing by zero and hides the average line.
        avgScore = trendListBean.isEmpty() ? 0 : get1PointFloat(avgCount * 1.0f / trendListBean.size());
        hanleRawData();
        getAllPoints();

        if (mPoints.size() > 32) {
            xOffsetDistance = -(mPoints.size() - 32) * xUnit;
        } else {
            xOffsetDistance = 0;
        }

        invalidate();
    }

    public List<DataStatisticBean.TrendListBean> getTrendListBeans() {
        // Never returns null, so callers can iterate without a check.
        return trendListBeans == null ? new ArrayList<>() : trendListBeans;
    }


    public String getRecentThirdy() {
        return recentThirdy;
    }


    /**
     * 处理数据
     */
    private void hanleRawData() {
        // The compare mode is set statically on AbstractData, so each sort depends on the mode set
        // just before it; the method leaves mData sorted by x.
        AbstractData.setCompareMode(AbstractData.CompareMode.Y);
        Collections.sort(mData);
        if (!Utils.isListEmpty(mData)) {
            // The y floor is rounded to a multiple of ten: a non-negative minimum rounds down (67
            // gives 60), a negative one away from zero (-3 gives -10, -15 gives -20).
            mYMinValue = (int) Math.floor(mData.get(0).getYValue());
            if (mYMinValue >= 0) {
                mYMinValue = mYMinValue / 10 * 10;
            } else {
                mYMinValue = -(int) (Math.ceil(Math.abs(mYMinValue) * 1.00 / 10) * 10);
            }
            int mYMaxValue = (int) Math.ceil(mData.get(mData.size() - 1).getYValue());
            AbstractData.setCompareMode(AbstractData.CompareMode.X);
            Collections.sort(mData);
            int xMinValue = (int) Math.floor(mData.get(0).getXValue());
            int xMaxValue = (int) Math.ceil(mData.get(mData.size() - 1).getXValue());
            int yValueCount = mYMaxValue - mYMinValue;
            int xValueCount = xMaxValue - xMinValue;
            // One point, or all points on one x, give 0; using 1 keeps the division in
            // onRefreshXYPath defined.
            if (xValueCount <= 0) {
                xValueCount = 1;
            }
            xOffset = xMinValue;
            yOffset = mYMinValue;
            // Capped at 31 steps, so with more data the visible width holds 31 steps and the rest
            // is reached by scrolling.
            xMarkNum = Math.min(xValueCount, X_MARK_MAX_NUM);
            // 最小值不低于70时固定4个刻度
            if (mYMinValue >= 70) {
                yMarkNum = 4;
            } else {
                //计算y轴上所需刻度数
                yMarkNum = getMarkNumByValue(yValueCount);
            }

            // 设置X Y轴
            onRefreshXYPath();
            // 获取背景信息
            getBackInfo();
        } else {
            LogUtils.d("ChartWidget", "---源数据为空---");
        }
    }

    /**
     * 两条折线统一处理数据
     */
    private void handleDoubleRawData() {
        // Like hanleRawData, but the y range covers both series: sorting by the second value gives
        // its minimum and maximum, sorting by y gives the first series', and the wider bounds are
        // kept. Example: y 62..88 and second 55..91 give floor 50, max 91, span 41, 5 rows.
        AbstractData.setCompareMode(AbstractData.CompareMode.SECVALUE);
        Collections.sort(mData);
        if (!Utils.isListEmpty(mData)) {
            int mSecYMinValue = (int) Math.floor(mData.get(0).getSecYValue());
            int mSecYMaxValue = (int) Math.ceil(mData.get(mData.size() - 1).getSecYValue());
            AbstractData.setCompareMode(AbstractData.CompareMode.Y);
            Collections.sort(mData);
            mYMinValue = (int) Math.floor(mData.get(0).getYValue());
            int mYMaxValue = (int) Math.ceil(mData.get(mData.size() - 1).getYValue());
            if (mYMinValue > mSecYMinValue) {
                mYMinValue = mSecYMinValue;
            }
            if (mYMaxValue < mSecYMaxValue) {
                mYMaxValue = mSecYMaxValue;
            }
            if (mYMinValue >= 0) {
                mYMinValue = mYMinValue / 10 * 10;
            } else {
                // A negative floor becomes 0 here rather than a lower multiple of ten.
                mYMinValue = 0;
            }


            AbstractData.setCompareMode(AbstractData.CompareMode.X);
            Collections.sort(mData);
            int xMinValue = (int) Math.floor(mData.get(0).getXValue());
            int xMaxValue = (int) Math.ceil(mData.get(mData.size() - 1).getXValue());

            int yValueCount = mYMaxValue - mYMinValue;
            int xValueCount = xMaxValue - xMinValue;
            if (xValueCount <= 0) {
                xValueCount = 1;
            }

            xOffset = xMinValue;
            yOffset = mYMinValue;
            xMarkNum = Math.min(xValueCount, X_MARK_MAX_NUM);
            // 最小值不低于70时固定4个刻度
            if (mYMinValue >= 70) {
                yMarkNum = 4;
            } else {
                //计算y轴上所需刻度数
                yMarkNum = getMarkNumByValue(yValueCount);
            }

            // 设置X Y轴
            onRefreshXYPath();
            // 获取背景信息
            getBackInfo();
        } else {
            LogUtils.d("ChartWidget", "---源数据为空---");
        }
    }

    /**
     * xUnit is rounded up so xMarkNum steps cover at least the x width (900 px over 31 steps gives
     * ceil(29.03) = 30); yUnit divides the y height among the rows. onMeasure later rebuilds the x
     * path using getXAllLength.
     */
    private void onRefreshXYPath() {
        mXPath.reset();
        //将原点到最右边设为总长，分和个点的长度一样
        xUnit = (float) Math.ceil(getXWidth() / xMarkNum);
        yUnit = getYHeight() / yMarkNum;
        mXPath.moveTo(originPoint.x + getXWidth(), originPoint.y);
        mXPath.lineTo(originPoint.x, originPoint.y);

        // Uses the same mapping as switchData2Point: with yUnit 56 px and floor 70, an average of
        // 85 sits 15 × 5.6 = 84 px above the origin before float2Int.
        mAvgLineY = originPoint.y - float2Int((avgScore - yOffset) * ((yUnit) / 10));
    }


    /**
     * drawNewBack overwrites every side of this rectangle on each frame; being non-null is what
     * lets the stripes draw at all.
     */
    private RectF firstRectF = null;

    private void getBackInfo() {
        firstRectF = new RectF(0, yMarkNum * yUnit, xUnit, 0);
    }

    /**
     * with data and current xy get all points
     */
    private void getAllPoints() {
        // Rebuilds both point lists from mData sorted by x. Items with a negative second value are
        // left out of both series, also in single-series mode, so point indexes can differ from
        // mData's.
        mPoints.clear();
        mTwoLinePoints.clear();
        AbstractData.setCompareMode(AbstractData.CompareMode.X);
        Collections.sort(mData);
        for (AbstractData data : mData) {
            if (data.getSecYValue() >= 0) {
                mPoints.add(switchData2Point(data));
            }
        }
        if (isTwoLine) {
            for (AbstractData data : mData) {
                if (data.getSecYValue() >= 0) {
                    mTwoLinePoints.add(switchTwoLineData2Point(data));
                }
            }
        }
        setBounds();
        invalidate();
    }

    /**
     * 设置在满足xMarkNum情况下，可见范围的点坐标
     */
    private void setBounds() {
        // Resets the clipped ends to unscrolled positions: the start is the first point, the end
        // is the point at index xMarkNum, or the final point when there are no more than xMarkNum
        // points.
        if (!Utils.isListEmpty(mPoints)) {
            Point firstPoint = mPoints.get(0);
            visiableFisrtPoint.x = firstPoint.x;
            visiableFisrtPoint.y = firstPoint.y;

            Point lastPoint = mPoints.size() > xMarkNum ? mPoints.get(xMarkNum) : mPoints.get(mPoints.size() - 1);
            visiableLastPoint.x = lastPoint.x;
            visiableLastPoint.y = lastPoint.y;
        }

        if (!Utils.isListEmpty(mTwoLinePoints)) {
            Point firstPoint = mTwoLinePoints.get(0);
            visiableTwoFisrtPoint.x = firstPoint.x;
            visiableTwoFisrtPoint.y = firstPoint.y;
            Point lastPoint = mTwoLinePoints.size() > xMarkNum ? mTwoLinePoints.get(xMarkNum) : mTwoLinePoints.get(mPoints.size() - 1);
            visiableTwoLastPoint.x = lastPoint.x;
            visiableTwoLastPoint.y = lastPoint.y;
        }
    }

    /**
     * Maps a data item to unscrolled pixels: x grows by xUnit per step above xOffset, y rises by
     * yUnit / 10 per unit above yOffset. Example: yUnit 56, yOffset 70, y 85 gives 84, and
     * float2Int puts the point 85 px above the origin.
     */
    private Point switchData2Point(AbstractData data) {
        Point point = new Point();

        point.y = originPoint.y - float2Int(((data.getYValue() - yOffset) * ((yUnit) / 10)));
        point.x = originPoint.x + float2Int(((data.getXValue() - xOffset) * xUnit));

        return point;
    }

    /**
     * Same mapping as switchData2Point, with the second value as y.
     */
    private Point switchTwoLineData2Point(AbstractData data) {
        Point point = new Point();
        //y轴方向相反
        point.y = originPoint.y - float2Int((data.getSecYValue() - yOffset) * ((yUnit) / 10));
        point.x = originPoint.x + float2Int(((data.getXValue() - xOffset) * (xUnit)));

        return point;
    }

    /**
     * recursive（迭代） to get mark number by value
     *
     * @param value
     * @return
     */
    private int getMarkNumByValue(int value) {
        // 每个标识点之间的差值必须是10
        if (value > MAX_Y_MARK_NUM) {
            // For spans over 10 the result is the span divided by 10, rounded up: 35 gives 4, 40
            // gives 4, 41 gives 5; spans of 10 or less give one row.
            int remainder = value % 10;
            value /= 10;
            getMarkNumByValue(value);
            if (remainder == 0) {
                return value;
            } else {
                return value + 1;
            }
        } else {
            // 有可能整个折线span小于10，但是仍然需要刻度，所以需要返回1
            return 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is fixed at the y-axis height plus 110dp, keeping the parent's mode; the width
        // stays as the parent asks.
        int height = MeasureSpec.makeMeasureSpec((int) getYHeight() + (int) dp2px(110), MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, height);
        //对y轴的高度进行固定
        float yheight = getYHeight();

        // Axis paths are rebuilt on each measure; the x axis uses getXAllLength, so before any
        // data it has zero length.
        mXPath.reset();
        mYPath.reset();

        mYPath.moveTo(originPoint.x, originPoint.y);
        mYPath.lineTo(originPoint.x, originPoint.y - yheight);

        mXPath.moveTo(originPoint.x + getXAllLength(), originPoint.y);
        mXPath.lineTo(originPoint.x, originPoint.y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Nothing is drawn without data. Order matters: paths are cleared first because lineTo calls
     * accumulate, stripes go under the grid, modifyPointX sets the clipped ends before the lines
     * use them, and drawDataPoint rebuilds tap targets from this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!Utils.isListEmpty(mData)) {

            reset();
            drawNewBack(canvas);
            drawXY(canvas);//画分格线
            //修正可见区域首尾点坐标
            modifyPointX();
            drawAvgLine(canvas);
            drawDataLine(canvas);//画线
            drawDataPoint(canvas);
            drawText(canvas);
            drawDescribe(canvas);
        }
    }

    /**
     * One stripe per item, white at even and gray at odd indexes, shifted by the scroll offset and
     * clipped to the axis span; DEFAULT_PADDING serves as the x start, equal to originPoint.x
     * before rounding.
     */
    private void drawNewBack(Canvas canvas) {
        if (firstRectF != null) {
            for (int it = 0; it < mData.size(); it++) {
                firstRectF.left = xUnit * it + DEFAULT_PADDING + xOffsetDistance;
                if (firstRectF.left < originPoint.x) {
                    firstRectF.left = originPoint.x;
                }
                firstRectF.top = originPoint.y - getYHeight();
                firstRectF.right = xUnit * (it + 1) + DEFAULT_PADDING + xOffsetDistance;
                if (firstRectF.right > originPoint.x + getXAllLength()) {
                    firstRectF.right = originPoint.x + getXAllLength();
                }
                firstRectF.bottom = originPoint.y;
                if (it % 2 == 0) {
                    canvas.drawRect(firstRectF, mBackWhitePaint);
                } else {
                    canvas.drawRect(firstRectF, mBackGrayPaint);
                }
            }
        }
    }


    /**
     * Legend row below the x axis, right-aligned to its end: class text at the right, class icon
     * starting horizontalPadding left of that text, student text further left by the icon's width,
     * and the student icon 6dp left of the student text. Icon tops sit half a text height lower
     * than the text's top line. Drawables are converted to bitmaps on every draw.
     */
    private void drawDescribe(Canvas canvas) {
        if (studentImg == null || classImg == null) {
            return;
        }
        Bitmap student = getBitmapFromDrawable(studentImg);
        Bitmap classBit = getBitmapFromDrawable(classImg);

        Paint.FontMetrics fontMetrics = describePaint.getFontMetrics();
        float height = fontMetrics.descent - fontMetrics.ascent;

        int classTextW = 0;
        describePaint.setColor(classTextColor);
        float classTextWidth = describePaint.measureText(classText);
        canvas.drawText(classText, originPoint.x + getXWidth() - classTextWidth, originPoint.y + describeTopMargin + height + dp2px(30), describePaint);
        if (classBit != null) {
            canvas.drawBitmap(classBit, originPoint.x + getXWidth() - classTextWidth - horizontalPadding, originPoint.y + describeTopMargin + height / 2 + dp2px(30), describePaint);
            classTextW = classBit.getWidth();
        }
        describePaint.setColor(studentTextColor);
        float studentTextWidth = describePaint.measureText(studentText);
        canvas.drawText(studentText, originPoint.x + getXWidth() - classTextWidth - horizontalPadding - classTextW - studentTextWidth, originPoint.y + describeTopMargin + height + dp2px(30), describePaint);
        if (student != null) {
            int studentTextW = student.getWidth();
            canvas.drawBitmap(student, originPoint.x + getXWidth() - classTextWidth - horizontalPadding - classTextW - studentTextWidth - studentTextW - dp2px(6), originPoint.y + describeTopMargin + height / 2 + dp2px(30), describePaint);
        }
    }

    private void reset() {
        linePath.reset();
        twoLinePath.reset();
    }


    private void drawText(Canvas canvas) {
        // yMarkNum + 1 labels from mYMinValue in steps of 10, one per grid line; centre-aligned
        // text is shifted so its right edge sits textYGap left of the axis.
        int num = mYMinValue;
        //绘制y轴文字
        for (int it = 0; it < yMarkNum + 1; it++) {
            String yMean = String.format(Locale.getDefault(), "%d", num);
            float yMean_x_axis_tv_width = textPaint.measureText(yMean);
            canvas.drawText(yMean, originPoint.x - yMean_x_axis_tv_width / 2 - textYGap, originPoint.y - yUnit * it - textOffset, textPaint);
            num += 10;
        }

        //绘制x轴末端的时间范围文字
        float yAxisWidth = textPaint.measureText(recentThirdy);
        // Centred 50dp past the x width, below the axis by the measured label height plus 16dp.
        canvas.drawText(recentThirdy, getXWidth() + dp2px(50) - yAxisWidth / 2, originPoint.y + (textRect.bottom - textRect.top) + getResources().getDimension(R.dimen.dp_16), textPaint);

        //绘制x轴文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = fontMetrics.descent - fontMetrics.ascent;

        // Labels are placed by list index at origin + index × xUnit plus the scroll offset and
        // skipped outside the visible xMarkNum steps. With more than 7 steps only index 0 and
        // every fifth item (4, 9, 14, and so on) are labelled.
        for (int it = 0; it < mData.size(); it++) {
            float labelX = originPoint.x + xUnit * it + xOffsetDistance;
            if (labelX < originPoint.x || labelX > originPoint.x + xUnit * xMarkNum) {
                continue;
            }
            if (xMarkNum > 7) {
                if (it == 0 || (it + 1) % 5 == 0) {
                    canvas.drawText(mData.get(it).getXDes(), labelX, originPoint.y + dp2px(9) + height, textPaint);
                }
            } else {
                canvas.drawText(mData.get(it).getXDes(), labelX, originPoint.y + dp2px(9) + height, textPaint);
            }
        }

        if (!isTwoLine) {
            // Only single-series mode shows the average text, 10dp above the average line.
            canvas.drawText("平均分: " + avgScore, DEFAULT_PADDING + dp2px(10), mAvgLineY - dp2px(10), mAvgTextPaint);
        }
    }

    /**
     * Finds where each polyline crosses the window edges, origin.x on the left and origin.x + 31
     * steps on the right, by linear interpolation between the points on either side. Called after
     * each offset change and in onDraw.
     */
    private void modifyPointX() {
        for (int it = 0; it < mPoints.size(); it++) {
            Point point = mPoints.get(it);
            float xMax = originPoint.x + xUnit * 31;
            int x = (int) (point.x + xOffsetDistance);
            // First point past the right edge; index 0 is skipped as it has no predecessor.
            // Example: previous (600, 300), next (700, 200), edge 650: gap float2Int(50) = 51, y =
            // 300 + 0.51 × -100 = 249, and float2Int gives 250. With no point past the edge, the
            // end keeps its earlier value.
            if (x > xMax && it != 0) {
                visiableLastPoint.x = float2Int(xMax);
                Point pointlast = mPoints.get(it - 1);
                int xLastP = (int) (pointlast.x + xOffsetDistance);
                int yLast = point.y - pointlast.y;
                int xGap = float2Int(xMax - xLastP);
                visiableLastPoint.y = float2Int(pointlast.y + xGap * 1.0f / (x - xLastP) * yLast);
                break;
            }
        }
        //遍历所有点，找到X值大于0的点，并将该点前相邻点即X值<0的点个人坐标更改，保证界面不会出现空白
        for (int it = mPoints.size() - 1; it >= 0; it--) {
            Point point = mPoints.get(it);
            int x = (int) (point.x + xOffsetDistance);
            if (x >= originPoint.x) {
                continue;
            }
            int firstPosition = it + 1;
            if (firstPosition >= mPoints.size()) {
                return;
            }
            Point pointFirst = mPoints.get(it + 1);
            int firstX = (int) (pointFirst.x + xOffsetDistance);

            visiableFisrtPoint.x = originPoint.x;
            visiableFisrtPoint.y = point.y + float2Int((originPoint.x - x) * 1.0f / (firstX - x) * (pointFirst.y - point.y));

            break;
        }

        // The same two scans for the second series.
        for (int it = 0; it < mTwoLinePoints.size(); it++) {
            Point point = mTwoLinePoints.get(it);
            float xMax = originPoint.x + xUnit * 31;
            int x = (int) (point.x + xOffsetDistance);
            if (x > xMax) {
                visiableTwoLastPoint.x = float2Int(xMax);
                Point pointlast = mTwoLinePoints.get(it - 1);
                int xLastP = (int) (pointlast.x + xOffsetDistance);
                int yLast = point.y - pointlast.y;
                int xGap = float2Int(xMax - xLastP);
                visiableTwoLastPoint.y = float2Int(pointlast.y + xGap * 1.0f / (x - xLastP) * yLast);
                break;
            }
        }

        for (int it = mTwoLinePoints.size() - 1; it >= 0; it--) {
            Point point = mTwoLinePoints.get(it);
            int x = (int) (point.x + xOffsetDistance);
            if (x >= originPoint.x) {
                continue;
            }
            int firstPosition = it + 1;
            if (firstPosition >= mTwoLinePoints.size()) {
                return;
            }
            Point pointFirst = mTwoLinePoints.get(it + 1);
            int firstX = (int) (pointFirst.x + xOffsetDistance);
            visiableTwoFisrtPoint.x = originPoint.x;
            visiableTwoFisrtPoint.y = point.y + float2Int((originPoint.x - x) * 1.0f / (firstX - x) * (pointFirst.y - point.y));

            break;
        }
    }

    /**
     * Every event goes to the gesture detector and is consumed, and the parent is asked not to
     * intercept, so it only sees movement through nested scrolling. On ACTION_UP the snap runs 500
     * ms later after a fling, the length of the fling animation, or at once otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mChildTouchListener != null)
                    mChildTouchListener.onTouchChart(true);
                if (isFling) {
                    handler.sendMessageDelayed(new Message(), 500);
                } else {
                    handler.sendEmptyMessage(0);
                }
                isFling = false;
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                if (mChildTouchListener != null)
                    mChildTouchListener.onTouchChart(false);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void drawAvgLine(Canvas canvas) {
        // Hidden while avgScore is 0; otherwise spans the full x width at the precomputed y.
        if (avgScore == 0) {
            return;
        }
        canvas.drawLine(originPoint.x, mAvgLineY, getXWidth() + originPoint.x, mAvgLineY, avgScorePaint);
    }

    /**
     * The second series is drawn first so the first lies on top. Each path starts at its clipped
     * start, joins every point whose scrolled x lies between the origin and the first series'
     * clipped end, then ends at its own clipped end.
     */
    private void drawDataLine(Canvas canvas) {
        if (!Utils.isListEmpty(mTwoLinePoints)) {
            twoLinePaint.setStyle(Paint.Style.STROKE);
            twoLinePath.moveTo(visiableTwoFisrtPoint.x, visiableTwoFisrtPoint.y);
            for (int it = 0; it < mTwoLinePoints.size(); it++) {
                Point point = mTwoLinePoints.get(it);

                int dx = (int) (point.x + xOffsetDistance);
                if (dx < originPoint.x || dx > visiableLastPoint.x) {
                    continue;
                }
                twoLinePath.lineTo(dx, point.y);
            }
            twoLinePath.lineTo(visiableTwoLastPoint.x, visiableTwoLastPoint.y);
            canvas.drawPath(twoLinePath, twoLinePaint);
        }

        if (!Utils.isListEmpty(mPoints)) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePath.moveTo(visiableFisrtPoint.x, visiableFisrtPoint.y);

            for (int it = 0; it < mPoints.size(); it++) {
                Point point = mPoints.get(it);
                int dx = (int) (point.x + xOffsetDistance);
                if (dx < originPoint.x || dx > visiableLastPoint.x) {
                    continue;
                }
                linePath.lineTo(dx, point.y);
            }
            linePath.lineTo(visiableLastPoint.x, visiableLastPoint.y);
            canvas.drawPath(linePath, linePaint);
        }
    }

    /**
     * Each visible point gets a ring, a dp_5 circle in the series colour under a dp_2 white
     * centre, plus a square tap target 2 × area wide. Both loops run from last to first, so index
     * 0 in the target lists is the rightmost visible point.
     */
    private void drawDataPoint(Canvas canvas) {
        clickableBounds.clear();
        clickTwoAbleBounds.clear();
        tempTrend.clear();
        tempStuTrend.clear();
        for (int it = mTwoLinePoints.size() - 1; it >= 0; it--) {
            Point point = mTwoLinePoints.get(it);
            int dx = (int) (point.x + xOffsetDistance);
            if (dx < originPoint.x || dx > visiableLastPoint.x) {
                continue;
            }
            canvas.drawCircle(dx, point.y, getContext().getResources().getDimension(R.dimen.dp_5), twoPaint);
            canvas.drawCircle(dx, point.y, getContext().getResources().getDimension(R.dimen.dp_2), pContentPaint);

            Rect rect = new Rect();
            rect.left = dx - area;
            rect.top = point.y - area;
            rect.right = dx + area;
            rect.bottom = point.y + area;
            clickTwoAbleBounds.add(rect);
        }
        for (int it = mPoints.size() - 1; it >= 0; it--) {
            Point point = mPoints.get(it);
            int dx = (int) (point.x + xOffsetDistance);
            if (dx < originPoint.x || dx > visiableLastPoint.x) {
                continue;
            }
            // indexOf compares Points by x and y, giving the first point with those coordinates;
            // that index picks the bean from the caller's list, which relies on mPoints lining up
            // with it one to one.
            int index = mPoints.indexOf(point);
            if (isTwoLine) {
                tempStuTrend.add(trendBeans.get(index));
            } else {
                tempTrend.add(trendListBeans.get(index));
            }
            canvas.drawCircle(dx, point.y, getContext().getResources().getDimension(R.dimen.dp_5), pPaint);
            canvas.drawCircle(dx, point.y, getContext().getResources().getDimension(R.dimen.dp_2), pContentPaint);

            Rect rect = new Rect();
            rect.left = dx - area;
            rect.top = point.y - area;
            rect.right = dx + area;
            rect.bottom = point.y + area;
            clickableBounds.add(rect);
        }
    }

    /**
     * Axes first, then one vertical line per item from index 1 that is not left of the origin,
     * then one horizontal line per y row across xMarkNum steps.
     */
    private void drawXY(Canvas canvas) {
        yPaint.setStyle(Paint.Style.STROKE);
        xPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mXPath, xPaint);
        canvas.drawPath(mYPath, yPaint);

        yPaint.setPathEffect(null);
        xPaint.setPathEffect(null);
        for (int it = 1; it < mData.size(); it++) {
            float fromX = originPoint.x + xUnit * it + xOffsetDistance;
            float lastX = originPoint.x + it * xUnit + xOffsetDistance;//画新的纵坐标
            float max = originPoint.x;
            if (fromX < max) {
                continue;
            }
            canvas.drawLine(fromX, originPoint.y, lastX, originPoint.y - getYHeight(), contentXPaint);//画纵向线
        }
        for (int i = 1; i <= yMarkNum; i++) {
            canvas.drawLine(originPoint.x, originPoint.y - i * yUnit, originPoint.x + xMarkNum * xUnit, originPoint.y - i * yUnit, contentYPaint);
        }
    }

    /**
     * Returns ceil(value + 0.5): 2.0 gives 3, 2.6 gives 4, 1.5 gives 2, -2.3 gives -1.
     */
    public static int float2Int(float value) {
        return (int) Math.ceil(value + 0.5);
    }

    /**
     * Uses the system display metrics rather than the view's context.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }


    /**
     * First-series targets are tested first, strictly inside; a hit at index i reads tempStuTrend
     * or tempTrend at i, filled in the same draw loop. In single-series mode a null bean shows an
     * error toast instead of calling the listener. Only when none is hit are second-series targets
     * tested, and they report only in two-series mode, reading tempStuTrend at the same index.
     */
    private void handleClickEvent(float x, float y) {
        boolean isClick = false;
        for (int it = 0; it < clickableBounds.size(); it++) {
            Rect rect = clickableBounds.get(it);
            if (x > rect.left && y > rect.top && x < rect.right && y < rect.bottom) {
                if (isTwoLine) {
                    if (mOnPointTwoLinePointClickListener != null) {
                        StudentDataStatisticWorkBean.TrendBean infoTwo = tempStuTrend.get(it);

                        mOnPointTwoLinePointClickListener.onPointClick(infoTwo, x, y);
                    }
                } else {
                    DataStatisticBean.TrendListBean info = tempTrend.get(it);
                    if (mOnPointClickListener != null) {
                        if (info != null) {
                            mOnPointClickListener.onPointClick(info, x, y);
                        } else {
                            ToastUtil.showShort(getContext(), "获取点数据信息出错");
                        }
                    }
                }
                isClick = true;
                break;
            }
        }

        if (!isClick) {
            for (int i = 0; i < clickTwoAbleBounds.size(); i++) {
                Rect rect = clickTwoAbleBounds.get(i);
                if (x > rect.left && y > rect.top && x < rect.right && y < rect.bottom) {
                    if (isTwoLine) {
                        if (mOnPointTwoLinePointClickListener != null) {
                            StudentDataStatisticWorkBean.TrendBean info = tempStuTrend.get(i);
                            mOnPointTwoLinePointClickListener.onPointClick(info, x, y);
                        }
                    }
                    break;
                }
            }
        }
    }

    public List<StudentDataStatisticWorkBean.TrendBean> getTrendBeans() {
        return trendBeans;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a running fling and drops pending snap messages so neither moves the offset
        // after detach.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * ColorDrawable 转位图时使用的边长
     */
    private final static int COLORDRAWABLE_DIMENSION = 2;

    /**
     * A BitmapDrawable gives its own bitmap; a ColorDrawable is painted into a 2 × 2 bitmap;
     * others at their intrinsic size. createBitmap throws on a non-positive size, which is caught
     * and gives null, and drawDescribe then skips that icon.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        try {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Always starts a vertical nested scroll, whatever axes are requested; the remaining overrides
     * delegate to the helper.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return mScrollingChildHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void stopNestedScroll() {
        mScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Creates the helper once with nested scrolling enabled; the constructor calls this so the
     * field is set before any touch arrives.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (mScrollingChildHelper == null) {
            mScrollingChildHelper = new NestedScrollingChildHelper(this);
            mScrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return mScrollingChildHelper;
    }
}
