/*
 * Dialog fragment base. onCreate removes the title, and onCreateView inflates getLayoutId into
 * rootView. onViewCreated then runs initView, initListener and initData in that order, so the
 * hooks can find views in rootView. The context saved in onAttach also builds a LoadingDialog on
 * first use, which onDestroyView closes.
 */
package com.xh.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Dialog made from {@link #getLayoutId()}; initView, initListener and initData run once its view exists. */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;
    /** The inflated layout. */
    protected View rootView;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container supplies only layout params; the fragment machinery attaches the view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        closeLoader();
        super.onDestroyView();
    }

    /** Shows the dialog; does nothing without a fragment manager. */
    public void show(FragmentManager manager) {
        // Committing a fragment after its state is saved throws IllegalStateException, so in that
        // case the dialog is quietly not shown. The class name serves as the fragment tag.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        show(manager, getClass().getName());
    }

    public void dismissDialog() {
        // Runs only while the fragment is attached; allowing state loss lets it close even after
        // the state is saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    public void showLoader() {
        // Before onAttach there is no context to build the box with.
        if (context == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Null text hides the box's label.
        loadingDialog.show(null);
    }

    public void closeLoader() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
