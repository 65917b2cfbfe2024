package com.xh.android.refresh;

import com.xh.android.base.BaseActivity;
import com.xh.android.base.BasePresenter;

/**
 * A {@link BaseActivity} whose page refreshes by pull-down (the layout's SwipeRefreshLayout with id
 * refreshFrameLayout, or one put around the whole layout). It refreshes once by itself after
 * setup unless the controller's auto pull-down is turned off in initView.
 */
public abstract class BaseRefreshActivity<V, P extends BasePresenter<V>> extends BaseActivity {
    private RefreshController refreshController;

    @Override
    protected abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public P getPresenter() {
        return (P) super.getPresenter();
    }

    public RefreshController getRefreshController() {
        return refreshController;
    }

    protected RefreshController createRefreshController() {
        return new RefreshController(RefreshController.findRefreshLayout(getRootView(), getRootView()));
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        refreshController = createRefreshController();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        if (refreshController.isAutoPullDownRefresh()) {
            refreshController.refreshBegin();
        }
    }

    public void setOnRefreshListener(RefreshController.OnRefreshListener listener) {
        refreshController.setOnRefreshListener(listener);
    }
}
