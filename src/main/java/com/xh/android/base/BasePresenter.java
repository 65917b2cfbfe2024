package com.xh.android.base;

/** Presenter of a screen; {@link #mView} is the attached view, null when detached. */
public abstract class BasePresenter<V> {
    public V mView;

    public void attach(V mView) {
        this.mView = mView;
    }

    public void detach() {
        mView = null;
    }
}
