/*
 * Replaces the refresh controller with a RefreshListController bound to the contentView
 * RecyclerView. It hands that controller the adapter and forwards the BaseRefreshListView calls to
 * it.
 */
package com.xh.android.refresh;

import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.IListAdapter;
import com.xh.android.base.BasePresenter;
import com.xh.android.refresh.view.BaseRefreshListView;
import com.xh.gqstu.R;

import java.util.List;

/**
 * A {@link BaseRefreshActivity} showing a paged list: the layout must hold a RecyclerView with id
 * contentView (usually by including xh_base_refresh_list), filled from {@link #createAdapter()}.
 */
public abstract class BaseRefreshRecyclerListActivity<V, P extends BasePresenter<V>, T>
        extends BaseRefreshActivity<V, P> implements BaseRefreshListView<T> {

    protected abstract IListAdapter<T> createAdapter();

    @SuppressWarnings("unchecked")
    @Override
    public RefreshListController<T> getRefreshController() {
        // The cast holds because createRefreshController returns a RefreshListController, unless a
        // subclass overrides it to return something else.
        return (RefreshListController<T>) super.getRefreshController();
    }

    @Override
    protected RefreshController createRefreshController() {
        RecyclerView contentView = getRootView().findViewById(R.id.contentView);
        if (contentView == null) {
            // Fails during onCreate, naming the screen class, when the layout lacks the list.
            throw new IllegalStateException(getClass().getName() + ": layout needs a RecyclerView with id contentView");
        }
        return new RefreshListController<T>(RefreshController.findRefreshLayout(getRootView(), contentView), contentView);
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        // super.onViewsReady builds the controller first, so the adapter can be set here. This
        // happens before initView and before the automatic first refresh in onInitFinished.
        getRefreshController().setListAdapter(createAdapter());
    }

    public void setOnRefreshPageListener(RefreshListController.OnRefreshPageListener listener) {
        getRefreshController().setOnRefreshPageListener(listener);
    }

    @Override
    public void refreshBegin() {
        // Makes the same controller call that onInitFinished makes for the automatic first
        // refresh.
        getRefreshController().refreshBegin();
    }

    @Override
    public void refreshComplete(List<T> list) {
        getRefreshController().refreshComplete(list);
    }

    @Override
    public void refreshComplete() {
        refreshComplete(null);
    }

    @Override
    public void refreshError(Throwable e) {
        getRefreshController().refreshError(e);
    }
}
