/*
 * A TextView that records the canvas's maximum bitmap height each time it draws, and exposes it
 * through getMaxCanvasHeight.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ErrorTextView extends AppCompatTextView {

    /**
     * Stays 0 until the first onDraw, so callers that read it before the view draws get 0.
     */
    private int maxCanvasHeight = 0;


    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxCanvasHeight() {
        return maxCanvasHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maxCanvasHeight = canvas.getMaximumBitmapHeight();
    }
}
