/*
 * Subclasses AppCompatTextView, and its three constructors only pass their arguments on, so it
 * behaves exactly like an AppCompatTextView, including when inflated from XML.
 */
package com.xh.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontAdjustTextView extends AppCompatTextView {
    public FontAdjustTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor.
     */
    public FontAdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAdjustTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
