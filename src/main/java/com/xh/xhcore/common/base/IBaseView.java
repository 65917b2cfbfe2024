package com.xh.xhcore.common.base;

/** A view that can show a loading state, with an optional text. */
public interface IBaseView {
    void showProgress(String... progressText);

    void hideProgress();
}
