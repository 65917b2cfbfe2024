package com.xh.android.refresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter;
import com.chu.adapter.IListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link RefreshController} over a RecyclerView list with paging: a refresh asks for page 1 and
 * replaces the list; scrolling to the end asks for the next page (when load-more is on) and appends
 * it. A page that comes back empty ends paging until the next refresh. The empty view shows while
 * a finished load left the list empty.
 */
public class RefreshListController<T> extends RefreshController {
    public interface OnRefreshPageListener {
        void onRefresh(int pageIndex);
    }

    private final RecyclerView contentView;
    private final Map<Class<?>, Boolean> loadMoreAdapters = new HashMap<>();
    private IListAdapter<T> listAdapter;
    private OnRefreshPageListener onRefreshPageListener;
    private boolean loadMoreEnable;
    private boolean hasMore = true;
    private boolean moreLoading;
    private boolean loaded;
    private int pageIndex = 1;
    private boolean refreshPending;
    private int pendingRefreshType;
    private View emptyView;
    private FrameLayout emptyContainer;

    public RefreshListController(SwipeRefreshLayout refreshLayout, RecyclerView contentView) {
        super(refreshLayout);
        this.contentView = contentView;
        if (contentView.getLayoutManager() == null) {
            contentView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        }
        // The list may sit inside a frame (for the empty view), so ask the list itself.
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> contentView.canScrollVertically(-1));
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public RecyclerView getContentView() {
        return contentView;
    }

    public void setOnRefreshPageListener(OnRefreshPageListener listener) {
        onRefreshPageListener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setListAdapter(IListAdapter<T> adapter) {
        listAdapter = adapter;
        if (contentView.getAdapter() != adapter) {
            contentView.setAdapter((RecyclerView.Adapter) adapter);
        }
        if (adapter != null) {
            for (Map.Entry<Class<?>, Boolean> e : loadMoreAdapters.entrySet()) {
                if (e.getKey().isInstance(adapter)) {
                    loadMoreEnable = e.getValue();
                }
            }
        }
        updateEmptyView();
    }

    /** Says whether adapters of this class page; applies at once if the current adapter is one. */
    public void registerAdapterLoadMore(Class<?> adapterClass, boolean loadMore) {
        loadMoreAdapters.put(adapterClass, loadMore);
        if (adapterClass.isInstance(listAdapter)) {
            loadMoreEnable = loadMore;
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /** True while the next page is being loaded. */
    public boolean isMoreLoading() {
        return moreLoading;
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** The view shown instead of an empty list; it is laid over the list. */
    public void setEmptyView(View view) {
        if (emptyContainer == null) {
            // Put the list in a frame, in its place, so the empty view can lie over it.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            int index = parent.indexOfChild(contentView);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            parent.removeView(contentView);
            emptyContainer = new FrameLayout(contentView.getContext());
            emptyContainer.addView(contentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(emptyContainer, index, lp);
        }
        if (emptyView != null) {
            emptyContainer.removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            emptyContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateEmptyView();
    }

    @Override
    protected void startRefresh(int type) {
        if (moreLoading) {
            // Wait for the pending next page, so its answer is not taken for page 1.
            refreshPending = true;
            pendingRefreshType = type;
            return;
        }
        showLoadMoreFooter(false);
        moreLoading = false;
        hasMore = true;
        pageIndex = 1;
        if (onRefreshPageListener != null) {
            onRefreshPageListener.onRefresh(pageIndex);
        }
        super.startRefresh(type);
    }

    private void checkLoadMore() {
        if (!loadMoreEnable || !hasMore || moreLoading || refreshLayout.isRefreshing() || listAdapter == null
                || listAdapter.getList().isEmpty() || contentView.canScrollVertically(1)) {
            return;
        }
        moreLoading = true;
        // Not from inside the scroll callback: the footer row changes the adapter.
        contentView.post(this::loadMore);
    }

    private void loadMore() {
        if (!moreLoading) {
            return;
        }
        pageIndex++;
        showLoadMoreFooter(true);
        if (onRefreshPageListener != null) {
            starting = true;
            try {
                onRefreshPageListener.onRefresh(pageIndex);
            } finally {
                starting = false;
            }
        }
    }

    /** Ends a refresh with page 1 (replacing the list) or a load-more with the next page (appending it). */
    @SuppressWarnings("rawtypes")
    public void refreshComplete(List<T> list) {
        showLoadMoreFooter(false);
        if (listAdapter != null) {
            if (moreLoading) {
                if (list == null || list.isEmpty()) {
                    hasMore = false;
                } else {
                    listAdapter.addList(list);
                }
            } else {
                listAdapter.setList(list);
            }
            ((RecyclerView.Adapter) listAdapter).notifyDataSetChanged();
        }
        loaded = true;
        refreshComplete();
    }

    @Override
    public void refreshComplete() {
        showLoadMoreFooter(false);
        moreLoading = false;
        if (refreshPending) {
            refreshPending = false;
            startRefresh(pendingRefreshType);
            return;
        }
        super.refreshComplete();
        updateEmptyView();
    }

    @Override
    public void refreshError(Throwable e) {
        if (moreLoading) {
            pageIndex--;
        }
        loaded = true;
        refreshComplete();
    }

    private void showLoadMoreFooter(boolean show) {
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
            ((BaseLoadMoreRecyclerViewAdapter<?>) listAdapter).setLoadMoreShowing(show);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = listAdapter == null || listAdapter.getList().isEmpty();
            emptyView.setVisibility(loaded && empty ? View.VISIBLE : View.GONE);
        }
    }
}
