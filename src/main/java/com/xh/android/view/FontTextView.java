/*
 * Adds nothing to AppCompatTextView: each constructor only passes its arguments on, so it works
 * like the base class in code and in XML.
 */
package com.xh.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
