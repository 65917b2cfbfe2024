package com.xh.android.refresh.presenter;

import com.xh.android.base.BasePresenter;

/** Presenter of a {@link com.xh.android.refresh.BaseRefreshActivity}. */
public class BaseRefreshPresenter<V> extends BasePresenter<V> {
}
