package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zhitongyunle.xh_handwriting.HandWritingViewHelper.PadData;
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper.StrokeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pad the student writes on with a finger or stylus. Each touch gesture becomes a stroke in the
 * current pen colour and size; in eraser mode a gesture removes the strokes it touches. The strokes
 * go out and come back as text (see {@link HandWritingViewHelper}). A FrameLayout, so that callers
 * can size it like the other containers of a page.
 */
public class HandWritingView extends FrameLayout {

    public interface IGeometryViewListener {
        void onSaveGeometry(HandWritingView handWritingView);

        void onCancelGeometry(HandWritingView handWritingView);
    }

    /** Gets every touch event the pad has handled, after it has handled it. */
    public interface MotionEventCallback {
        void onMotionEvent(MotionEvent event);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float eraserRadius;
    private Stroke current;
    private int penColor = Color.BLACK;
    private float paintSize;
    private int geometryPaintColor = Color.BLACK;
    private boolean eraser;
    private boolean geometryEditable;
    private boolean strokeChange;
    private int mHeight;
    private MotionEventCallback motionEventCallback;
    private IGeometryViewListener geometryViewListener;

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        paintSize = 2.5f * density;
        eraserRadius = 12 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (geometryEditable || !isEnabled()) {
            return false;
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeChange = false;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (!eraser) {
                    current = new Stroke(penColor, paintSize);
                    strokes.add(current);
                    strokeChange = true;
                }
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchAt(event.getX(), event.getY());
                current = null;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        invalidate();
        if (motionEventCallback != null) {
            motionEventCallback.onMotionEvent(event);
        }
        return true;
    }

    private void touchAt(float x, float y) {
        if (eraser) {
            for (int i = strokes.size() - 1; i >= 0; i--) {
                if (strokes.get(i).isNear(x, y, eraserRadius + strokes.get(i).data.size / 2)) {
                    strokes.remove(i);
                    strokeChange = true;
                }
            }
        } else if (current != null) {
            current.add(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.data.color);
            paint.setStrokeWidth(stroke.data.size);
            if (stroke.count == 2) {
                canvas.drawPoint(stroke.data.points[0], stroke.data.points[1], paint);
            } else {
                canvas.drawPath(stroke.path, paint);
            }
        }
    }

    /**
     * The strokes as text. With forSave the text also holds the pad's width and height (the form
     * kept in files), and is null when nothing is written; otherwise it is "" then.
     */
    public String getStrokes(boolean forSave) {
        if (strokes.isEmpty()) {
            return forSave ? null : "";
        }
        PadData data = new PadData();
        if (forSave) {
            data.width = getWidth();
            data.height = getHeight();
        }
        data.strokes = new ArrayList<>();
        for (Stroke stroke : strokes) {
            StrokeData out = new StrokeData();
            out.color = stroke.data.color;
            out.size = stroke.data.size;
            out.points = Arrays.copyOf(stroke.data.points, stroke.count);
            data.strokes.add(out);
        }
        return HandWritingViewHelper.GSON.toJson(data);
    }

    /** The strokes without the pad's size; "" when nothing is written. */
    public String getStrokes() {
        return getStrokes(false);
    }

    /** Replaces the strokes with those of the text from {@link #getStrokes(boolean)}; null or unreadable text clears the pad. */
    public void restoreToImage(String strokeText) {
        strokes.clear();
        current = null;
        PadData data = HandWritingViewHelper.parse(strokeText);
        if (data != null) {
            for (StrokeData in : data.strokes) {
                if (in.points == null || in.points.length < 2) {
                    continue;
                }
                Stroke stroke = new Stroke(in.color, in.size);
                for (int i = 0; i + 1 < in.points.length; i += 2) {
                    stroke.add(in.points[i], in.points[i + 1]);
                }
                strokes.add(stroke);
            }
        }
        strokeChange = false;
        invalidate();
    }

    /** Removes every stroke. */
    public void clear() {
        if (!strokes.isEmpty()) {
            strokes.clear();
            strokeChange = true;
        }
        current = null;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /** Colour of geometry shapes. */
    public void setGeometryPaintColor(int color) {
        geometryPaintColor = color;
    }

    public int getGeometryPaintColor() {
        return geometryPaintColor;
    }

    /** Pen width in px. */
    public void setPaintSizeThreshold(float size) {
        paintSize = size;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public boolean isEraser() {
        return eraser;
    }

    /** True while a geometry shape is being edited; the pad takes no touches then. */
    public boolean isGeometryEditable() {
        return geometryEditable;
    }

    public void setGeometryEditable(boolean geometryEditable) {
        this.geometryEditable = geometryEditable;
    }

    /** True while strokes are edited as a geometry shape, whose changes reach {@link IGeometryViewListener} instead of touch events. */
    public boolean isEditable() {
        return geometryEditable;
    }

    /** Whether the latest touch gesture (or clear) added or removed strokes. */
    public boolean isStrokeChange() {
        return strokeChange;
    }

    /** The pad's laid-out height in px. */
    public int getmHeight() {
        return mHeight;
    }

    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        this.motionEventCallback = motionEventCallback;
    }

    public IGeometryViewListener getGeometryViewListener() {
        return geometryViewListener;
    }

    public void setGeometryViewListener(IGeometryViewListener geometryViewListener) {
        this.geometryViewListener = geometryViewListener;
    }

    /** One stroke: its serialised data (points x0,y0,x1,y1,.. rounded to 0.1 px) and the path drawn. */
    private static final class Stroke {
        final StrokeData data = new StrokeData();
        final Path path = new Path();
        int count;

        Stroke(int color, float size) {
            data.color = color;
            data.size = size;
            data.points = new float[64];
        }

        void add(float x, float y) {
            x = Math.round(x * 10) / 10f;
            y = Math.round(y * 10) / 10f;
            if (count > 0 && Math.abs(x - data.points[count - 2]) < 1 && Math.abs(y - data.points[count - 1]) < 1) {
                return;
            }
            if (count + 2 > data.points.length) {
                data.points = Arrays.copyOf(data.points, data.points.length * 2);
            }
            if (count == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            data.points[count++] = x;
            data.points[count++] = y;
        }

        boolean isNear(float x, float y, float radius) {
            if (count == 2) {
                return Math.hypot(x - data.points[0], y - data.points[1]) <= radius;
            }
            for (int i = 2; i < count; i += 2) {
                if (segmentDistance(x, y, data.points[i - 2], data.points[i - 1], data.points[i], data.points[i + 1]) <= radius) {
                    return true;
                }
            }
            return false;
        }

        private static double segmentDistance(float px, float py, float ax, float ay, float bx, float by) {
            float dx = bx - ax;
            float dy = by - ay;
            float len = dx * dx + dy * dy;
            float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
            return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
        }
    }
}
