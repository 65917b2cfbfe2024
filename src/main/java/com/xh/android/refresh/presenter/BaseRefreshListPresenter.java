package com.xh.android.refresh.presenter;

import com.xh.android.base.BasePresenter;

/** Presenter of a paged list screen. */
public class BaseRefreshListPresenter<V> extends BasePresenter<V> {

    /** Loads page pageIndex (1 is the first) and hands it to the view's refreshComplete. */
    public void onRefresh(int pageIndex) {
    }
}
