package com.xh.android.base;

import com.xh.android.bean.RequestFailBean;

/** What every screen offers its presenter. */
public interface BaseView {
    void showProgress();

    void hideProgress();

    void showToast(String msg);

    void httpFailed(RequestFailBean bean);
}
