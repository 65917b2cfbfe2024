/*
 * Builds a horizontal bar of round colour swatches and labelled thickness chips, and pushes the
 * current pick to the bound HandWritingViews. Picks are kept as resource ids in colorRes and
 * sizeRes. A tap stores the id through MmkvUtils and calls refresh, which redraws the swatches,
 * marks the selected chip and sets pen colour, geometry colour and size threshold on the pads.
 * Pads are bound singly or by walking a question view, and onResetDefault restores the stored
 * pick. refresh relies on colorViews and sizeViews lining up index by index with COLORS and SIZES.
 */
package com.paints.paintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paints.R;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.zhitongyunle.xh_handwriting.HandWritingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pen bar of the handwriting pads: the student picks the pen colour and thickness. The pick is
 * stored (MmkvUtils student colour / thickness, as resource ids) and applied to the bound pads.
 */
public class PaintsView extends LinearLayout {
    private static final int[] COLORS = {R.color.color_fa9d00, R.color.paints_pen_red, R.color.paints_pen_blue, R.color.paints_pen_black};
    private static final int[] SIZES = {R.dimen.paints_size_thin, R.dimen.dp2_5, R.dimen.paints_size_thick};
    /**
     * Labels of the thickness chips, matched by index to SIZES.
     */
    private static final String[] SIZE_NAMES = {"细", "中", "粗"};
    private static final int DEFAULT_COLOR = R.color.color_fa9d00;
    private static final int DEFAULT_SIZE = R.dimen.dp2_5;

    private final List<HandWritingView> pads = new ArrayList<>();
    private final List<View> colorViews = new ArrayList<>();
    private final List<View> sizeViews = new ArrayList<>();
    private int colorRes = DEFAULT_COLOR;
    private int sizeRes = DEFAULT_SIZE;

    public PaintsView(Context context) {
        this(context, null);
    }

    public PaintsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Integer screen scale used for every dp size in the bar: at density 3.0 a 28 dp swatch is
        // 84 px.
        int dp = (int) getResources().getDisplayMetrics().density;
        setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        for (final int color : COLORS) {
            View swatch = new View(context);
            LayoutParams lp = new LayoutParams(28 * dp, 28 * dp);
            lp.rightMargin = 10 * dp;
            swatch.setOnClickListener(v -> {
                colorRes = color;
                // A tap is both stored and applied, while setParmas applies without storing.
                MmkvUtils.setStudentColor(color);
                refresh();
            });
            addView(swatch, lp);
            colorViews.add(swatch);
        }
        for (int i = 0; i < SIZES.length; i++) {
            final int size = SIZES[i];
            TextView option = new TextView(context);
            option.setText(SIZE_NAMES[i]);
            option.setGravity(Gravity.CENTER);
            option.setBackgroundResource(R.drawable.tags_chip_bg);
            option.setTextColor(getResources().getColorStateList(R.color.tags_chip_text));
            LayoutParams lp = new LayoutParams(40 * dp, 28 * dp);
            lp.leftMargin = 6 * dp;
            option.setOnClickListener(v -> {
                sizeRes = size;
                MmkvUtils.setStudentThickness(size);
                refresh();
            });
            addView(option, lp);
            sizeViews.add(option);
        }
        // The first drawing uses the defaults; no pads are bound yet, so only the bar's own views
        // change.
        refresh();
    }

    /** Pen width in px of a thickness (a dimension resource id); unknown ids count as the default. */
    public static float getNumber(int dimenRes) {
        // Ids outside SIZES fall back to DEFAULT_SIZE, so any id yields one of the listed widths.
        // It reads the application's resources, so no view is needed.
        return XhBaseApplication.getXhBaseApplication().getResources().getDimension(indexOf(SIZES, dimenRes) < 0 ? DEFAULT_SIZE : dimenRes);
    }

    /** Shows and applies a colour (colour resource id) and thickness (dimension resource id). */
    public void setParmas(int colorRes, int sizeRes) {
        // Ids outside the lists fall back to the defaults, so refresh always finds exactly one
        // swatch and one chip to mark.
        this.colorRes = indexOf(COLORS, colorRes) < 0 ? DEFAULT_COLOR : colorRes;
        this.sizeRes = indexOf(SIZES, sizeRes) < 0 ? DEFAULT_SIZE : sizeRes;
        refresh();
    }

    /** Binds the bar to one pad (null: none). */
    public void setHandWritingView(HandWritingView handWritingView) {
        pads.clear();
        if (handWritingView != null) {
            pads.add(handWritingView);
        }
        refresh();
    }

    /** Binds the bar to every pad inside a question view. */
    public void setQTViews(ViewGroup questionView) {
        pads.clear();
        collectPads(questionView);
        refresh();
    }

    /** Back to the stored pen, and out of eraser mode, on the bound pads. */
    public void onResetDefault() {
        // The stored values pass through setParmas, so unknown stored ids become the defaults; the
        // eraser is switched off after the pen is reapplied.
        setParmas(MmkvUtils.getStudentColor(DEFAULT_COLOR), MmkvUtils.getStudentThickness(DEFAULT_SIZE));
        for (HandWritingView pad : pads) {
            pad.setEraser(false);
        }
    }

    /**
     * Depth-first search that treats a HandWritingView as a leaf, so pads nested inside another
     * pad are not collected.
     */
    private void collectPads(View view) {
        if (view instanceof HandWritingView) {
            pads.add((HandWritingView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectPads(group.getChildAt(i));
            }
        }
    }

    private void refresh() {
        int dp = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < COLORS.length; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(getResources().getColor(COLORS[i]));
            // Only the selected swatch gets the 3 dp grey ring; the others are plain circles, and
            // all are rebuilt on each call.
            if (COLORS[i] == colorRes) {
                circle.setStroke(3 * dp, 0xFF888888);
            }
            colorViews.get(i).setBackground(circle);
            colorViews.get(i).setSelected(COLORS[i] == colorRes);
        }
        for (int i = 0; i < SIZES.length; i++) {
            // The selected state drives the chip's text colour state list.
            sizeViews.get(i).setSelected(SIZES[i] == sizeRes);
        }
        int color = getResources().getColor(colorRes);
        float size = getResources().getDimension(sizeRes);
        // Each pad gets the colour for both freehand and geometry drawing, and the width in px as
        // its size threshold.
        for (HandWritingView pad : pads) {
            pad.setPenColor(color);
            pad.setGeometryPaintColor(color);
            pad.setPaintSizeThreshold(size);
        }
    }

    private static int indexOf(int[] values, int value) {
        // Linear search that returns the index of value, or -1 when absent; callers test only the
        // sign.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
