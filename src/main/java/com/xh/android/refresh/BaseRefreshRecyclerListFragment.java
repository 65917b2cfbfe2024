/*
 * Hosts a paged RecyclerView list in a fragment and ties its presenter, EventBus registration and
 * RefreshListController to the fragment lifecycle. onCreate builds and attaches the presenter.
 * onViewCreated finds the list, puts it in a SwipeRefreshLayout when the layout has none, sets the
 * adapter, runs the subclass hooks and may start the first refresh. The list-view methods forward
 * to the controller, so they must only be called after onViewCreated has created it.
 */
package com.xh.android.refresh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.IListAdapter;
import com.xh.android.base.BasePresenter;
import com.xh.android.base.LoadingDialog;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.refresh.view.BaseRefreshListView;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.gqstu.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Fragment showing a paged list from {@link #layoutId()}: the layout must hold a RecyclerView with
 * id contentView (usually by including xh_base_refresh_list), filled from {@link #createAdapter()}.
 * It refreshes once by itself after setup unless auto pull-down is turned off in initView. Its
 * title is shown by the hosting activity.
 */
public abstract class BaseRefreshRecyclerListFragment<P extends BasePresenter<?>, T> extends Fragment
        implements BaseRefreshListView<T> {
    /**
     * Set in onAttach; showProgress checks it for null to skip a dialog before the fragment is
     * attached.
     */
    protected Context context;
    /** The inflated layout. */
    protected View rootView;
    private P presenter;
    /**
     * Created in onViewCreated; every forwarding method below, including both listener setters,
     * needs it.
     */
    private RefreshListController<T> refreshController;
    /**
     * Created on the first showProgress and reused after that; onDestroyView dismisses it.
     */
    private LoadingDialog loadingDialog;
    private String title;

    protected abstract int layoutId();

    protected abstract P initPresenter();

    protected abstract IListAdapter<T> createAdapter();

    protected void initView() {
    }

    protected void initListener() {
    }

    /**
     * Must return the same value in onCreate and onDestroy, because both read it to register and
     * unregister this fragment.
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter may return null; attach and detach are then skipped.
        presenter = initPresenter();
        // The raw cast lets attach take this fragment whatever view type P is declared with.
        if (presenter != null) {
            ((BasePresenter) presenter).attach(this);
        }
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the layout inflated by onCreateView; a missing list fails here rather than
        // later inside the controller.
        RecyclerView contentView = rootView.findViewById(R.id.contentView);
        if (contentView == null) {
            throw new IllegalStateException(getClass().getName() + ": layout needs a RecyclerView with id contentView");
        }
        // findRefreshLayout reuses a SwipeRefreshLayout with id refreshFrameLayout, or wraps the
        // list in a new one at the list's position.
        refreshController = new RefreshListController<>(RefreshController.findRefreshLayout(rootView, contentView), contentView);
        refreshController.setListAdapter(createAdapter());
        // initView runs after the adapter is set and before the auto-refresh check, so it can turn
        // auto pull-down off or add an empty view first.
        initView();
        initListener();
        if (refreshController.isAutoPullDownRefresh()) {
            refreshController.refreshBegin();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the loading dialog from staying on screen after the fragment's
        // view is gone.
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    public RefreshListController<T> getRefreshController() {
        return refreshController;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // When the fragment is not attached, the title is only stored; nothing here passes it to
        // the activity later.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setOnRefreshListener(RefreshController.OnRefreshListener listener) {
        refreshController.setOnRefreshListener(listener);
    }

    public void setOnRefreshPageListener(RefreshListController.OnRefreshPageListener listener) {
        refreshController.setOnRefreshPageListener(listener);
    }

    @Override
    public void refreshBegin() {
        refreshController.refreshBegin();
    }

    /** Starts a refresh of the given type (see {@link RefreshController#getRefreshType()}). */
    public void refreshBegin(int type) {
        refreshController.refreshBegin(type);
    }

    @Override
    public void refreshComplete(List<T> list) {
        refreshController.refreshComplete(list);
    }

    @Override
    public void refreshComplete() {
        // A null list reaches the controller: on a page 1 refresh the adapter is given null, and
        // on a load-more it ends paging.
        refreshComplete(null);
    }

    @Override
    public void refreshError(Throwable e) {
        refreshController.refreshError(e);
    }

    @Override
    public void showProgress() {
        // Skips the dialog when the fragment is not yet attached or the activity is finishing,
        // because the dialog needs a live window.
        if (context == null || (getActivity() != null && getActivity().isFinishing())) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show(null);
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void httpFailed(RequestFailBean bean) {
        // Utils.httpFailed shows nothing when the activity is null, finishing or destroyed, so a
        // detached fragment stays silent.
        Utils.httpFailed(getActivity(), bean);
    }
}
