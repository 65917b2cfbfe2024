package com.xh.android.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.xh.gqstu.R;

/**
 * Pull-down refresh of a screen through a SwipeRefreshLayout. A refresh, pulled by the user
 * (type 0) or started in code with a type, runs the refresh listener; the screen ends it with
 * refreshComplete or refreshError.
 */
public class RefreshController {
    public interface OnRefreshListener {
        void onRefresh();
    }

    protected final SwipeRefreshLayout refreshLayout;
    private OnRefreshListener onRefreshListener;
    private boolean autoPullDownRefresh = true;
    private int refreshType;
    /**
     * Set while a refresh is being started, or a list asks for its next page: a refreshBegin from
     * inside those callbacks belongs to the same load.
     */
    protected boolean starting;

    public RefreshController(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(() -> startRefresh(0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Whether the screen refreshes by itself once it is set up (default true). */
    public boolean isAutoPullDownRefresh() {
        return autoPullDownRefresh;
    }

    public void setAutoPullDownRefresh(boolean autoPullDownRefresh) {
        this.autoPullDownRefresh = autoPullDownRefresh;
    }

    /** The type of the running or last refresh: 0 for a pull or a plain refreshBegin(). */
    public int getRefreshType() {
        return refreshType;
    }

    /** Whether the user may pull down; refreshBegin still works when this is off. */
    public void setPullDownRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void refreshBegin() {
        refreshBegin(0);
    }

    public void refreshBegin(int type) {
        if (starting) {
            return;
        }
        if (refreshLayout.isEnabled()) {
            refreshLayout.setRefreshing(true);
        }
        starting = true;
        try {
            startRefresh(type);
        } finally {
            starting = false;
        }
    }

    protected void startRefresh(int type) {
        refreshType = type;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    public void refreshError(Throwable e) {
        refreshComplete();
    }

    /** The SwipeRefreshLayout with id refreshFrameLayout in root, or a new one put in place of target. */
    static SwipeRefreshLayout findRefreshLayout(View root, View target) {
        SwipeRefreshLayout layout = root.findViewById(R.id.refreshFrameLayout);
        if (layout == null) {
            ViewGroup parent = (ViewGroup) target.getParent();
            if (parent == null) {
                throw new IllegalStateException("the refreshing view needs a parent");
            }
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            layout = new SwipeRefreshLayout(target.getContext());
            layout.setId(R.id.refreshFrameLayout);
            layout.addView(target, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(layout, index, lp);
        }
        return layout;
    }
}
