package com.xh.android.base;

/** Presenter for screens that need none of their own. */
public class DefaultPresenter<V> extends BasePresenter<V> {
}
