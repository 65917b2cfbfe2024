/*
 * Builds a horizontal row of toggle chips, one per mark, in the constructor. A chip's selected
 * state is the only record of whether that mark is on. setData writes that state, clicks flip it,
 * getLabelStatus reads it, and setOn repaints a chip each time it changes.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.gqstu.collectedquestions.const_.CollectWrongQuestionConst;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks a student puts on a wrong question (star, pin, heart, question, right), each a toggle.
 * {@link #getLabelStatus()} gives the marks that are on.
 */
public class LabelView extends LinearLayout {
    /**
     * TAGS and NAMES are parallel arrays: chip i shows NAMES[i] and stands for TAGS[i].
     */
    private static final int[] TAGS = {CollectWrongQuestionConst.TAG_STAR, CollectWrongQuestionConst.TAG_PIN,
            CollectWrongQuestionConst.TAG_HEART, CollectWrongQuestionConst.TAG_QUESTION, CollectWrongQuestionConst.TAG_RIGHT};
    private static final String[] NAMES = {"★ 重点", "◆ 易错", "♥ 喜欢", "? 疑问", "✓ 已懂"};
    private final TextView[] labels = new TextView[TAGS.length];
    /**
     * Defaults to true until setData sets it.
     */
    private boolean editable = true;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Paddings, margins and the corner radius are given in dp and converted to pixels with
        // this density.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TAGS.length; i++) {
            TextView label = new TextView(context);
            label.setText(NAMES[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = (int) (6 * density);
            // When not editable a click changes nothing. Otherwise the chip takes the opposite of
            // its current selected state.
            label.setOnClickListener(v -> {
                if (editable) {
                    setOn((TextView) v, !v.isSelected());
                }
            });
            // Every chip starts off.
            setOn(label, false);
            labels[i] = label;
            addView(label, lp);
        }
    }

    /** Shows the marks in tags as on; editable says whether the student may toggle them. */
    public void setData(boolean editable, List<Integer> tags) {
        this.editable = editable;
        for (int i = 0; i < TAGS.length; i++) {
            // A null list turns every chip off. Values not in TAGS are ignored.
            setOn(labels[i], tags != null && tags.contains(TAGS[i]));
        }
    }

    /** The marks that are on, in the order star, pin, heart, question, right. */
    public ArrayList<Integer> getLabelStatus() {
        ArrayList<Integer> status = new ArrayList<>();
        for (int i = 0; i < TAGS.length; i++) {
            if (labels[i].isSelected()) {
                status.add(TAGS[i]);
            }
        }
        return status;
    }

    private void setOn(TextView label, boolean on) {
        label.setSelected(on);
        // A new background is built on every call. Its stroke width of 2 is in pixels and is not
        // scaled by density.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(14 * getResources().getDisplayMetrics().density);
        bg.setColor(on ? Color.parseColor("#3684F7") : Color.WHITE);
        bg.setStroke(2, on ? Color.parseColor("#3684F7") : Color.parseColor("#C6C6C6"));
        label.setBackground(bg);
        label.setTextColor(on ? Color.WHITE : Color.parseColor("#666666"));
    }
}
