package com.xh.android.refresh.view;

import com.xh.android.base.BaseView;

import java.util.List;

/** A screen showing a refreshable, paged list of T. */
public interface BaseRefreshListView<T> extends BaseView {
    void refreshBegin();

    /** Ends the refresh or page load with the loaded items (null for none). */
    void refreshComplete(List<T> list);

    /** Ends the refresh with no items. */
    void refreshComplete();

    void refreshError(Throwable e);
}
