/*
 * Custom view base that inflates layoutId into itself in the constructor. The owner receives
 * clicks from inside through one listener, with an action code and optional data chosen by the
 * subclass.
 */
package com.xh.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view made from {@link #layoutId()}; initView and initListener run once the layout is in
 * place. Clicks inside are reported to the owner through {@link OnChildViewClickListener}.
 */
public abstract class BaseFrameLayout extends FrameLayout {
    protected Context context;
    /** The inflated layout. */
    protected View rootView;
    private OnChildViewClickListener onChildViewClickListener;

    public interface OnChildViewClickListener {
        void onChildViewClick(View view, int action, Object data);
    }

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating against this without attaching keeps the layout root's own layout params,
        // which addView then uses. layoutId runs during construction, before subclass fields are
        // set, so it must not read them.
        rootView = LayoutInflater.from(context).inflate(layoutId(), this, false);
        addView(rootView);
        initView();
        initListener();
    }

    protected abstract int layoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        onChildViewClickListener = listener;
    }

    protected void onChildViewClick(View view, int action) {
        onChildViewClick(view, action, null);
    }

    protected void onChildViewClick(View view, int action, Object data) {
        // With no listener set, the click is dropped.
        if (onChildViewClickListener != null) {
            onChildViewClickListener.onChildViewClick(view, action, data);
        }
    }
}
