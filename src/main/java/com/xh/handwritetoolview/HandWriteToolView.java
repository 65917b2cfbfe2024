/*
 * Lays out three chip-styled text buttons in a row: pen, eraser and clear. Pen and eraser act as
 * one switch whose selected state setEraser keeps opposite and forwards to the bound
 * HandWritingView. Clear only calls the pad's clear. Before a pad is bound, clicks change only the
 * chips.
 */
package com.xh.handwritetoolview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.gqstu.R;
import com.zhitongyunle.xh_handwriting.HandWritingView;

/** Tool bar of a handwriting pad: pen, eraser, and clear. */
public class HandWriteToolView extends LinearLayout {
    private final TextView pen;
    private final TextView eraser;
    private HandWritingView handWritingView;

    public HandWriteToolView(Context context) {
        this(context, null);
    }

    public HandWriteToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        pen = addTool("笔");
        eraser = addTool("橡皮");
        TextView clear = addTool("清空");
        pen.setOnClickListener(v -> setEraser(false));
        eraser.setOnClickListener(v -> setEraser(true));
        clear.setOnClickListener(v -> {
            if (handWritingView != null) {
                handWritingView.clear();
            }
        });
        // The bar starts in pen mode before any pad is bound.
        pen.setSelected(true);
    }

    /** Binds the bar to a pad, which starts in pen mode. */
    public void setHandWritingView(HandWritingView handWritingView) {
        this.handWritingView = handWritingView;
        // Binding pushes pen mode to the new pad, so pad and bar agree from the start.
        setEraser(false);
    }

    /**
     * Every switch updates both chips at once, so exactly one of pen and eraser stays selected.
     */
    private void setEraser(boolean on) {
        pen.setSelected(!on);
        eraser.setSelected(on);
        if (handWritingView != null) {
            handWritingView.setEraser(on);
        }
    }

    private TextView addTool(String name) {
        // Density is truncated to an int, e.g. 2.75 becomes 2, so the padding below is 28 by 10
        // pixels.
        int dp = (int) getResources().getDisplayMetrics().density;
        TextView tool = new TextView(getContext());
        tool.setText(name);
        tool.setGravity(Gravity.CENTER);
        tool.setTextSize(15);
        tool.setBackgroundResource(R.drawable.tags_chip_bg);
        // The text color comes from a color state list, so it can follow the selected state that
        // setEraser sets.
        tool.setTextColor(getResources().getColorStateList(R.color.tags_chip_text));
        tool.setPadding(14 * dp, 5 * dp, 14 * dp, 5 * dp);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 10 * dp;
        addView(tool, lp);
        return tool;
    }
}
