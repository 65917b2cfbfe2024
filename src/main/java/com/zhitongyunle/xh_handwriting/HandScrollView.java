package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll container of a {@link HandWritingView}. The pad asks its parents not to intercept a touch
 * that starts on it, so writing does not scroll; touches elsewhere scroll as usual.
 */
public class HandScrollView extends ScrollView {

    public HandScrollView(Context context) {
        super(context);
    }

    public HandScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
