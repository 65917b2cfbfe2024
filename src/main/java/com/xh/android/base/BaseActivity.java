package com.xh.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.gqstu.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen: a title bar (back image, title, right text) above the screen's own layout, a
 * presenter attached to the screen, optional EventBus registration and a loading box. A layout
 * that brings its own title bar (ids llTitleBar / ivLeftImage / tvTitleText) gets no second one.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    private BasePresenter<?> presenter;
    private View rootView;
    private LoadingDialog loadingDialog;
    private boolean titleShown;

    protected abstract int getLayoutResId();

    protected abstract BasePresenter<?> initPresenter();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base draws its own title bar, so the theme's action bar is not shown.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_base_activity);
        View baseTitleBar = findViewById(R.id.llTitleBar);
        ViewGroup content = findViewById(R.id.xh_base_content);
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), content, false);
        content.addView(rootView);
        if (rootView.findViewById(R.id.llTitleBar) != null || rootView.findViewById(R.id.ivLeftImage) != null
                || rootView.findViewById(R.id.tvTitleText) != null) {
            ((ViewGroup) baseTitleBar.getParent()).removeView(baseTitleBar);
        } else {
            baseTitleBar.findViewById(R.id.ivLeftImage).setOnClickListener(v -> onBackPressed());
        }
        presenter = initPresenter();
        if (presenter != null) {
            ((BasePresenter) presenter).attach(this);
        }
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        onViewsReady();
        initView();
        initListener();
        initData();
        onInitFinished();
    }

    /** Runs after the layout and presenter are set up, before initView. */
    protected void onViewsReady() {
    }

    /** Runs after initData. */
    protected void onInitFinished() {
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = getTitleText();
        // The first call comes from onPostCreate with the label: it must not replace a title the
        // screen already put into the title bar itself.
        if (titleView != null && (titleShown || titleView.getText().length() == 0)) {
            titleView.setText(title);
        }
        titleShown = true;
    }

    public BasePresenter<?> getPresenter() {
        return presenter;
    }

    public Context getContext() {
        return this;
    }

    /** The screen's own layout. */
    public View getRootView() {
        return rootView;
    }

    public TextView getTitleText() {
        return findViewById(R.id.tvTitleText);
    }

    public TextView getRightText() {
        return findViewById(R.id.tvRightText);
    }

    public View getLeftImage() {
        return findViewById(R.id.ivLeftImage);
    }

    @Override
    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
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
        Utils.httpFailed(this, bean);
    }
}
